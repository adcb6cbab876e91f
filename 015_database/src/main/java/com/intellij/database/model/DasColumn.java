package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A column of a table or a view. */
public interface DasColumn extends DasTypedObject {
  @NotNull DasTable getTable();

  /** The column's type as the server names it, e.g. {@code varchar(20)}. */
  @NotNull String getTypeName();

  boolean isNotNull();

  @Nullable String getDefault();

  @Override
  default @NotNull com.intellij.database.types.DasType getDasType() {
    return com.intellij.database.types.DasUnresolvedTypeReference.of(DataType.parse(getTypeName()));
  }

  /** The column's 1-based position in its table. */
  short getPosition();
}
