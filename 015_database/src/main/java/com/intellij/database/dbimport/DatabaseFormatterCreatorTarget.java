package com.intellij.database.dbimport;

import com.intellij.database.datagrid.FormatterCreatorTarget;
import com.intellij.database.model.basic.BasicTable;
import org.jetbrains.annotations.Nullable;

/** A database table values are formatted for (an import's target table, whose DBMS gives the formats). */
public final class DatabaseFormatterCreatorTarget implements FormatterCreatorTarget {
  private final BasicTable myTarget;

  public DatabaseFormatterCreatorTarget(@Nullable BasicTable target) {
    myTarget = target;
  }

  public @Nullable BasicTable getTarget() {
    return myTarget;
  }
}
