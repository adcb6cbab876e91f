package com.intellij.database.psi;

import com.intellij.database.model.DasForeignKey;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** The element of a foreign key of a table (its columns resolve among the table's elements). */
final class DbForeignKeyImpl extends DbObjectImpl implements DasForeignKey {
  DbForeignKeyImpl(@NotNull DbDataSourceImpl dataSource, @Nullable DbElement parent, @NotNull DasObject delegate) {
    super(dataSource, parent, delegate);
  }

  @Override
  public @NotNull DbTable getTable() {
    return tableOf();
  }

  @Override
  public @NotNull List<String> getColumnNames() {
    return ((DasForeignKey)getDelegate()).getColumnNames();
  }

  @Override
  public @Nullable DasTable getRefTable() {
    return ((DasForeignKey)getDelegate()).getRefTable();
  }

  @Override
  public @NotNull List<String> getRefColumnNames() {
    return ((DasForeignKey)getDelegate()).getRefColumnNames();
  }
}
