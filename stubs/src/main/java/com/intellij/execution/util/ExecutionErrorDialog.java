// Stand-in for the host platform.
package com.intellij.execution.util;

import com.intellij.execution.ExecutionException;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.project.Project;

/** Tells the user that a run could not start (here in a notification). */
public final class ExecutionErrorDialog {
  private ExecutionErrorDialog() {}

  public static void show(ExecutionException e, String title, Project project) {
    new Notification("Execution", title, e.getMessage() == null ? e.toString() : e.getMessage(), NotificationType.ERROR).notify(project);
  }
}
