package com.intellij.database.model.basic;

/** A table or a view of a schema. */
public interface BasicTableOrView extends BasicLikeTable, BasicSchemaObject {
  /** The name of the schema of the table, or null. */
  default @org.jetbrains.annotations.Nullable String getSchemaName() {
    BasicSchema schema = getSchema();
    return schema == null ? null : schema.getName();
  }
}
