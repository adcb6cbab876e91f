// Stand-in for the host platform.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

/** Makes a status bar widget for projects where it is available (registered as statusBarWidgetFactory). */
public interface StatusBarWidgetFactory {
  String getId();

  String getDisplayName();

  default boolean isAvailable(Project project) {
    return true;
  }

  StatusBarWidget createWidget(Project project);
}
