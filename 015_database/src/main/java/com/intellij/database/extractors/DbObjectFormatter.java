// Stand-in for the data grid platform: the formatting of the values of a DBMS.
package com.intellij.database.extractors;

import com.intellij.database.Dbms;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridUtilCore;
import com.intellij.database.datagrid.GridColumn;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.Timestamp;

public class DbObjectFormatter extends BaseObjectFormatter {
  private final Dbms myDbms;

  public DbObjectFormatter(@NotNull Dbms dbms) {
    myDbms = dbms;
  }

  public DbObjectFormatter() {
    this(Dbms.UNKNOWN);
  }

  public static @NotNull ObjectFormatter get(@NotNull DataGrid grid) {
    return new DbObjectFormatter(DataGridUtilCore.getDbms(grid));
  }

  public @NotNull Dbms getDbms() {
    return myDbms;
  }

  @Override
  public @Nullable String objectToString(@Nullable Object o, @NotNull GridColumn column, @NotNull ObjectFormatterConfig config) {
    if (o instanceof Timestamp ts && config.getMode() == ObjectFormatterMode.DISPLAY) {
      String s = ts.toString();
      return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }
    return super.objectToString(o, column, config);
  }
}
