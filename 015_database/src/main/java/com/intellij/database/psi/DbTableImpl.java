package com.intellij.database.psi;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The element of a table or a view. */
public final class DbTableImpl extends DbObjectImpl implements DbTable {
  DbTableImpl(@NotNull DbDataSourceImpl dataSource, @Nullable DbElement parent, @NotNull DasObject delegate) {
    super(dataSource, parent, delegate);
  }

  @Override
  public boolean isSystem() {
    return ((DasTable)getDelegate()).isSystem();
  }

  @Override
  public boolean isTemporary() {
    return ((DasTable)getDelegate()).isTemporary();
  }
}
