package com.intellij.database.model.basic;

import org.jetbrains.annotations.Nullable;

/** An object a schema holds: a table, a view, a routine... */
public interface BasicSchemaObject extends BasicNamedElement {
  @Nullable BasicSchema getSchema();
}
