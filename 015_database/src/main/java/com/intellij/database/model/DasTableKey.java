package com.intellij.database.model;

import com.intellij.database.util.DasUtil;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/** A key of a table: primary or unique. */
public interface DasTableKey extends DasConstraint {
  boolean isPrimary();

  @NotNull List<String> getColumnNames();

  /** The key's columns in its table, in the key's order, resolved each time the reference is read. */
  default @NotNull MultiRef<? extends DasTypedObject> getColumnsRef() {
    return () -> JBIterable.from(getColumnNames()).filterMap(name -> DasUtil.getColumns(getTable()).find(DasUtil.byName(name)));
  }
}
