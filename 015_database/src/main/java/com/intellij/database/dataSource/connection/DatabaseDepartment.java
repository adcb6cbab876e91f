package com.intellij.database.dataSource.connection;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/** What part of the program uses a connection (a console, introspection, an import...): the sessions list shows it. */
public interface DatabaseDepartment {
  /** The name of the part in the text: "console", "introspection"... */
  @Nls @NotNull String getCommonName();

  /** The name of the part with what it works on: "console my_query.sql". */
  default @Nls @NotNull String getDepartmentName() {
    return getCommonName();
  }
}
