package com.intellij.database.psi;

import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasObject;
import com.intellij.database.types.DasType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The element of a column. */
public final class DbColumnImpl extends DbObjectImpl implements DbColumn {
  DbColumnImpl(@NotNull DbDataSourceImpl dataSource, @Nullable DbElement parent, @NotNull DasObject delegate) {
    super(dataSource, parent, delegate);
  }

  private @NotNull DasColumn column() {
    return (DasColumn)getDelegate();
  }

  @Override
  public @NotNull DbTable getTable() {
    return tableOf();
  }

  @Override
  public @NotNull String getTypeName() {
    return column().getTypeName();
  }

  @Override
  public @NotNull DasType getDasType() {
    return column().getDasType();
  }

  @Override
  public boolean isNotNull() {
    return column().isNotNull();
  }

  @Override
  public @Nullable String getDefault() {
    return column().getDefault();
  }

  @Override
  public short getPosition() {
    return column().getPosition();
  }
}
