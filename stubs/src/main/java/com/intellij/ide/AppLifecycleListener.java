// Stand-in for the host platform.
package com.intellij.ide;

import com.intellij.util.messages.Topic;

/** Hears the program start and end (an applicationListener or TOPIC subscriber); Main publishes both. */
public interface AppLifecycleListener {
  @Topic.AppLevel
  Topic<AppLifecycleListener> TOPIC = new Topic<>("Application lifecycle notifications", AppLifecycleListener.class);

  default void appStarted() {}

  default void appClosing() {}
}
