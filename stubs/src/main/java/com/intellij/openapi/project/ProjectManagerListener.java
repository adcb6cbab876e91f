// Stand-in for the host platform: hears projects open and close.
package com.intellij.openapi.project;

import java.util.EventListener;

public interface ProjectManagerListener extends EventListener {
  default void projectOpened(Project project) {}

  default void projectClosing(Project project) {}

  default void projectClosed(Project project) {}

  default void projectClosingBeforeSave(Project project) {}
}
