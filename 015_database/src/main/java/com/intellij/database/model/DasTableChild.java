package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

/** An object that belongs to a table: a column, a key, an index, a trigger. */
public interface DasTableChild extends DasObject {
  @NotNull DasTable getTable();
}
