package com.intellij.database.psi;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTableKey;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** The element of a key of a table. */
public final class DbTableKeyImpl extends DbObjectImpl implements DbTableKey {
  DbTableKeyImpl(@NotNull DbDataSourceImpl dataSource, @Nullable DbElement parent, @NotNull DasObject delegate) {
    super(dataSource, parent, delegate);
  }

  @Override
  public @NotNull DbTable getTable() {
    return tableOf();
  }

  @Override
  public boolean isPrimary() {
    return ((DasTableKey)getDelegate()).isPrimary();
  }

  @Override
  public @NotNull List<String> getColumnNames() {
    return ((DasTableKey)getDelegate()).getColumnNames();
  }
}
