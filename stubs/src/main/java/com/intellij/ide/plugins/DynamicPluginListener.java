// Stand-in for the host platform.
package com.intellij.ide.plugins;

import com.intellij.util.messages.Topic;

/** Told when a plugin is loaded or unloaded while the program runs (the host stand-in loads all at its start). */
public interface DynamicPluginListener {
  @Topic.AppLevel
  Topic<DynamicPluginListener> TOPIC = new Topic<>("dynamic plugins", DynamicPluginListener.class);

  default void pluginLoaded(IdeaPluginDescriptor pluginDescriptor) {}
}
