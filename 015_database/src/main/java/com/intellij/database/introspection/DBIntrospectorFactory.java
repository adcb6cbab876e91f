package com.intellij.database.introspection;

import com.intellij.database.Dbms;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The introspectors of the DBMSs: every data source is introspected from its JDBC metadata here. */
public final class DBIntrospectorFactory {
  private DBIntrospectorFactory() {
  }

  /** Whether the objects of the DBMS can be checked for changes made on the server since they were introspected. */
  public static boolean isOutdatedCheckSupported(@NotNull Dbms dbms, boolean useJdbcIntrospector, @Nullable Object options) {
    return false;
  }

  /** Whether the DBMS has an introspector of its own (reading its catalogs), as opposed to JDBC metadata. */
  public static boolean hasNativeIntrospector(@NotNull Dbms dbms) {
    return false;
  }
}
