package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/** An index of a table. */
public interface DasIndex extends DasTableChild {
  /** The order of a column in an index. */
  enum Sorting {NONE, ASCENDING, DESCENDING}

  boolean isUnique();

  @NotNull List<String> getColumnNames();
}
