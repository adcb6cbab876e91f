package com.intellij.database.model;

import com.intellij.database.util.DasUtil;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** A foreign key of a table: columns that refer to the columns of another table. */
public interface DasForeignKey extends DasConstraint {
  @NotNull List<String> getColumnNames();

  @Nullable DasTable getRefTable();

  @NotNull List<String> getRefColumnNames();

  default @NotNull String getRefTableName() {
    return DasUtil.getName(getRefTable());
  }

  /** The key's columns in its table. */
  default @NotNull MultiRef<? extends DasTypedObject> getColumnsRef() {
    return columnsRef(getTable(), getColumnNames());
  }

  /** The referred columns in the referred table. */
  default @NotNull MultiRef<? extends DasTypedObject> getRefColumns() {
    return columnsRef(getRefTable(), getRefColumnNames());
  }

  /** The columns of the table named, in the order of the names, resolved each time the reference is read. */
  private static @NotNull MultiRef<DasColumn> columnsRef(@Nullable DasTable table, @NotNull List<String> names) {
    return () -> JBIterable.from(names).filterMap(name -> DasUtil.getColumns(table).find(DasUtil.byName(name)));
  }
}
