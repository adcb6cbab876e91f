package com.intellij.database.dataSource.url;

/** How wide an editor field is. */
public enum FieldSize {
  SMALL, MEDIUM, LARGE
}
