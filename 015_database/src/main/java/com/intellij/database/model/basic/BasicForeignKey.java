package com.intellij.database.model.basic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** A foreign key: columns of its table that refer to columns of another. */
public interface BasicForeignKey extends BasicNamedElement {
  @NotNull List<String> getColumnNames();

  @Nullable String getRefSchemaName();

  @NotNull String getRefTableName();

  @NotNull List<String> getRefColumnNames();

  /** The table the key is of. */
  default @Nullable BasicElement getTable() {
    return getParent();
  }
}
