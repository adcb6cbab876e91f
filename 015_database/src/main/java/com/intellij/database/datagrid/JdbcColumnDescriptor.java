// Stand-in for the data grid platform: a column as a JDBC result set describes it.
package com.intellij.database.datagrid;

import com.intellij.database.data.types.SizeProvider;
import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import org.jetbrains.annotations.Nullable;

public interface JdbcColumnDescriptor extends ColumnDescriptor, SizeProvider {
  @Nullable String getJavaClassName();

  @Nullable String getTable();

  @Nullable String getSchema();

  @Nullable String getCatalog();
}
