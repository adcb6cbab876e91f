package com.intellij.database.dbimport;

import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTable;
import org.jetbrains.annotations.Nullable;

/** Whether an import writes into a table that exists or makes a new one. */
public enum ImportType {
  NEW_TABLE, EXISTING_TABLE;

  public boolean tableExists() {
    return this == EXISTING_TABLE;
  }

  /** The import an object takes when it is dropped on or chosen as the target; null for an object that takes none. */
  public static @Nullable ImportType of(@Nullable DasObject consumer) {
    if (consumer instanceof DasTable) return EXISTING_TABLE;
    if (consumer instanceof DasNamespace || consumer instanceof DasDataSource) return NEW_TABLE;
    return null;
  }
}
