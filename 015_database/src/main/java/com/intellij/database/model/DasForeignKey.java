package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** A foreign key of a table: columns that refer to the columns of another table. */
public interface DasForeignKey extends DasTableChild {
  @NotNull List<String> getColumnNames();

  @Nullable DasTable getRefTable();

  @NotNull List<String> getRefColumnNames();
}
