package com.intellij.database.introspection;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasDataSource;
import org.jetbrains.annotations.NotNull;

/** What the introspector of a DBMS can do. The JDBC introspector reads each schema at its level of detail (level 1: names only), and whole models only. */
public final class DBIntrospectorFeatures {
  private DBIntrospectorFeatures() {
  }

  public static boolean supportsMultilevelIntrospection(@NotNull DasDataSource dataSource) {
    return supportsMultilevelIntrospection(dataSource.getDbms());
  }

  public static boolean supportsMultilevelIntrospection(@NotNull Dbms dbms) {
    return true;
  }

  public static boolean supportsFragmentIntrospection(@NotNull DasDataSource dataSource) {
    return supportsFragmentIntrospection(dataSource.getDbms());
  }

  public static boolean supportsFragmentIntrospection(@NotNull Dbms dbms) {
    return false;
  }
}
