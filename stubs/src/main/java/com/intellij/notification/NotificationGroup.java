// Stand-in for the host platform.
package com.intellij.notification;

/** The notifications of one registered notificationGroup id. */
public final class NotificationGroup {
  private final String id;

  public NotificationGroup(String id) {
    this.id = id;
  }

  public String getDisplayId() {
    return id;
  }

  public Notification createNotification(String title, String content, NotificationType type) {
    return new Notification(id, title, content, type);
  }

  /** A notification without a title, of the message's kind. */
  public Notification createNotification(String content, com.intellij.openapi.ui.MessageType type) {
    return createNotification(content, type.toNotificationType());
  }

  /** A notification without a title. */
  public Notification createNotification(String content, NotificationType type) {
    return new Notification(id, "", content, type);
  }
}
