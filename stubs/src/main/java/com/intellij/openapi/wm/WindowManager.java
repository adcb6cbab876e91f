// Stand-in for the host platform.
package com.intellij.openapi.wm;

import com.intellij.host.HostComponentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.impl.status.widget.StatusBarWidgetsManager;

/** The windows of projects: a project has a status bar once its status bar's widgets were made. */
public final class WindowManager {
  private static final WindowManager INSTANCE = new WindowManager();

  public static WindowManager getInstance() {
    return INSTANCE;
  }

  /** The project's main window: none here, the host shows a project's parts in windows of their own. */
  public IdeFrame getIdeFrame(Project project) {
    return null;
  }

  /** The project's main window: none here (see getIdeFrame). */
  public javax.swing.JFrame getFrame(Project project) {
    return null;
  }

  public StatusBar getStatusBar(Project project) {
    if (((HostComponentManager)project).getServiceIfCreated(StatusBarWidgetsManager.class) == null) return null;
    return () -> project;
  }
}
