package com.intellij.database;

import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationGroupManager;
import org.jetbrains.annotations.NotNull;

/** The notification groups of the database tools. */
public final class ConnDatabaseNotifications {
  private ConnDatabaseNotifications() {
  }

  public static @NotNull NotificationGroup DATABASE_VIEW_GROUP() {
    return NotificationGroupManager.getInstance().getNotificationGroup("Database View");
  }

  public static @NotNull NotificationGroup DATABASE_EXECUTION_GROUP() {
    return NotificationGroupManager.getInstance().getNotificationGroup("Database Execution");
  }

  public static @NotNull NotificationGroup REFACTORING_GROUP() {
    return NotificationGroupManager.getInstance().getNotificationGroup("Database Refactoring");
  }

  public static @NotNull NotificationGroup DATABASE_DETECTION_GROUP() {
    return NotificationGroupManager.getInstance().getNotificationGroup("Database Detection");
  }

  public static @NotNull NotificationGroup GENERAL_BALLOON_GROUP() {
    return NotificationGroupManager.getInstance().getNotificationGroup("Database General");
  }
}
