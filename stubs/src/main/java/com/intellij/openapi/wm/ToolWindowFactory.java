// Stand-in for the host platform.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

/** Fills a tool window registered in plugin.xml (toolWindow factoryClass=...) when it is first shown. */
public interface ToolWindowFactory {
  void createToolWindowContent(Project project, ToolWindow toolWindow);

  default void init(ToolWindow toolWindow) {
  }

  default boolean shouldBeAvailable(Project project) {
    return true;
  }
}
