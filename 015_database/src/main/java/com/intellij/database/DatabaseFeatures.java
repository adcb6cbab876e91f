package com.intellij.database;

/**
 * String identifiers of database features, kept as compile-time constants.
 */
public interface DatabaseFeatures {
  String CSV_EDITOR = "db.table.editor.wrapper";
  // feature that is used to lock a particular data source
  String READONLY_DATASOURCE = "db.readonly.datasource";
  String COPY_TABLE = "db.copy.table";
}
