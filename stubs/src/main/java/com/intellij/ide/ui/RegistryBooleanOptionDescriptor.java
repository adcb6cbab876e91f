// Stand-in for the host platform.
package com.intellij.ide.ui;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;

import javax.swing.JComponent;

public final class RegistryBooleanOptionDescriptor {
  private RegistryBooleanOptionDescriptor() {}

  /** Tells the user that a restart applies the change. */
  public static void suggestRestart(JComponent parentComponent) {
    new Notification("IDE and Plugin Updates", "Restart required", "Restart the IDE to apply the changes", NotificationType.INFORMATION).notify(null);
  }
}
