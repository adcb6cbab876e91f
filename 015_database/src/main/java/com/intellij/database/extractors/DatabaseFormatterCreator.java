// Stand-in for the data grid platform: formatters of the values of a DBMS.
package com.intellij.database.extractors;

import com.intellij.database.Dbms;
import org.jetbrains.annotations.NotNull;

public class DatabaseFormatterCreator implements FormatterCreator {
  private final Dbms myDbms;

  public DatabaseFormatterCreator(@NotNull Dbms dbms) {
    myDbms = dbms;
  }

  @Override
  public @NotNull ObjectFormatter create() {
    return new DbObjectFormatter(myDbms);
  }
}
