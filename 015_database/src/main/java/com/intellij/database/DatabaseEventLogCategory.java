/*
 * Defines an event log category, titled from the database bundle, that accepts notifications from
 * exactly three groups: database view, refactoring and database execution.
 */
package com.intellij.database;

import com.intellij.notification.EventLogCategory;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class DatabaseEventLogCategory extends EventLogCategory {
  public DatabaseEventLogCategory() {
    super(DatabaseBundle.message("database.event.log.category.name"));
  }

  @Override
  public boolean acceptsNotification(@NotNull String groupId) {
    // Matching is by exact display id string, so a group id that equals none of the three makes
    // this return false.
    return Objects.equals(groupId, ConnDatabaseNotifications.DATABASE_VIEW_GROUP().getDisplayId()) ||
           Objects.equals(groupId, ConnDatabaseNotifications.REFACTORING_GROUP().getDisplayId()) ||
           Objects.equals(groupId, ConnDatabaseNotifications.DATABASE_EXECUTION_GROUP().getDisplayId());
  }
}
