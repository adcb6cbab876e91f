package com.intellij.database.model.basic;

import org.jetbrains.annotations.Nullable;

/** An object a schema holds: a table, a view, a routine... (each introspected on its own) */
public interface BasicSchemaObject extends BasicMajorObject {
  @Nullable BasicSchema getSchema();
}
