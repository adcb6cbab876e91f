package com.intellij.database.dataSource.srcStorage;

import org.jetbrains.annotations.NotNull;

/** The changes of the source files of database objects against what the server had. */
public class DbSrcChangesTracker {
  private static final DbSrcFileStatus STATUSES = new DbSrcFileStatus();

  public static @NotNull DbSrcFileStatus getFileStatuses() {
    return STATUSES;
  }
}
