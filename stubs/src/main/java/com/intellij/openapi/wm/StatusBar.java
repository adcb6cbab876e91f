// Stand-in for the host platform.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

/** The status bar of a project's window. */
public interface StatusBar {
  Project getProject();
}
