package com.intellij.database.psi;

import com.intellij.database.model.DasColumn;
import org.jetbrains.annotations.NotNull;

/** The element of a column of a table or a view. */
public interface DbColumn extends DbObject, DasColumn {
  @Override
  @NotNull DbTable getTable();
}
