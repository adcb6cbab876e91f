// Stand-in for the host platform.
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.util.messages.Topic;

import java.util.List;

/** Hears tool windows being registered with a project's tool window manager (a projectListener or TOPIC subscriber). */
public interface ToolWindowManagerListener {
  @Topic.ProjectLevel
  Topic<ToolWindowManagerListener> TOPIC = new Topic<>("tool window events", ToolWindowManagerListener.class);

  default void toolWindowsRegistered(List<String> ids, ToolWindowManager toolWindowManager) {
  }

  /** A tool window was shown, activated or hidden. */
  default void stateChanged(ToolWindowManager toolWindowManager, com.intellij.openapi.wm.ToolWindow toolWindow, ToolWindowManagerEventType changeType) {
  }

  enum ToolWindowManagerEventType { ShowToolWindow, ActivateToolWindow, HideToolWindow }
}
