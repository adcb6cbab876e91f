// Stand-in for the host platform.
package com.intellij.openapi.application;

import com.intellij.openapi.wm.IdeFrame;
import com.intellij.util.messages.Topic;

/** Hears the program's window become active. */
public interface ApplicationActivationListener {
  Topic<ApplicationActivationListener> TOPIC = new Topic<>("application activation", ApplicationActivationListener.class);

  default void applicationActivated(IdeFrame ideFrame) {
  }
}
