// Stand-in for the host platform.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;

/** An action of a notification; it runs with the notification it was added to. */
public abstract class NotificationAction extends DumbAwareAction {
  private Notification notification;

  protected NotificationAction(String text) {
    super(text);
  }

  void addedTo(Notification notification) {
    this.notification = notification;
  }

  public abstract void actionPerformed(AnActionEvent e, Notification notification);

  @Override
  public final void actionPerformed(AnActionEvent e) {
    if (notification != null && notification.isExpired()) return;
    actionPerformed(e, notification);
  }

  /** An action that runs with the event and the notification, then expires the notification. */
  public static NotificationAction createExpiring(String text, java.util.function.BiConsumer<? super AnActionEvent, ? super Notification> action) {
    return new NotificationAction(text) {
      @Override
      public void actionPerformed(AnActionEvent e, Notification notification) {
        action.accept(e, notification);
        if (notification != null) notification.expire();
      }
    };
  }

  /** An action that runs with the event and the notification (the id names the action for statistics). */
  public static NotificationAction create(String text, String actionId, java.util.function.BiConsumer<? super AnActionEvent, ? super Notification> action) {
    return new NotificationAction(text) {
      @Override
      public void actionPerformed(AnActionEvent e, Notification notification) {
        action.accept(e, notification);
      }
    };
  }

  /** An action that runs the runnable, then expires its notification. */
  public static NotificationAction createSimpleExpiring(String text, Runnable action) {
    return new NotificationAction(text) {
      @Override
      public void actionPerformed(AnActionEvent e, Notification notification) {
        action.run();
        if (notification != null) notification.expire();
      }
    };
  }
}
