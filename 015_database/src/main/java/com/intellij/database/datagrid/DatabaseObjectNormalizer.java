// Stand-in for the data grid platform: the normalizer of the values a database's driver gives (as ObjectNormalizer.JDBC has them).
package com.intellij.database.datagrid;

import com.intellij.database.Dbms;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DatabaseObjectNormalizer implements ObjectNormalizer {
  private final Dbms myDbms;

  public DatabaseObjectNormalizer(@NotNull Dbms dbms) {
    myDbms = dbms;
  }

  @Override
  public @Nullable Object objectToObject(@Nullable Object value, @NotNull GridColumn column) {
    return JDBC.objectToObject(value, column);
  }
}
