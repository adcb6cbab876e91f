package com.intellij.database.model;

import com.intellij.database.util.DasUtil;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/** An index of a table. */
public interface DasIndex extends DasTableChild {
  /** The order of a column in an index. */
  enum Sorting {NONE, ASCENDING, DESCENDING}

  boolean isUnique();

  @NotNull List<String> getColumnNames();

  /** The index's columns in its table, in the index's order, resolved each time the reference is read. */
  default @NotNull MultiRef<? extends DasTypedObject> getColumnsRef() {
    return () -> JBIterable.from(getColumnNames()).filterMap(name -> DasUtil.getColumns(getTable()).find(DasUtil.byName(name)));
  }
}
