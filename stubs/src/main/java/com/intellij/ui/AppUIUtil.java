// Stand-in for the host platform: UI helpers of the application.
package com.intellij.ui;

import javax.swing.SwingUtilities;

public final class AppUIUtil {
  private AppUIUtil() {}

  public static void invokeOnEdt(Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) runnable.run();
    else SwingUtilities.invokeLater(runnable);
  }

  public static void invokeLaterIfProjectAlive(com.intellij.openapi.project.Project project, Runnable runnable) {
    SwingUtilities.invokeLater(() -> {
      if (!project.isDisposed()) runnable.run();
    });
  }
}
