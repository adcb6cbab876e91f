package com.intellij.database.psi;

import com.intellij.database.model.DasTableKey;
import org.jetbrains.annotations.NotNull;

/** The element of a key of a table. */
public interface DbTableKey extends DbObject, DasTableKey {
  @Override
  @NotNull DbTable getTable();
}
