// Stand-in for the host platform: shows notifications (through the notification's own notify).
package com.intellij.notification;

import com.intellij.openapi.project.Project;

public interface Notifications {
  void notify(Notification notification);

  final class Bus {
    private Bus() {
    }

    public static void notify(Notification notification) {
      notification.notify(null);
    }

    public static void notify(Notification notification, Project project) {
      notification.notify(project);
    }
  }
}
