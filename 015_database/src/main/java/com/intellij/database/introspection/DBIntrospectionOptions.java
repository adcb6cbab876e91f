package com.intellij.database.introspection;

/** The options of introspection. */
public final class DBIntrospectionOptions {
  private DBIntrospectionOptions() {
  }

  /** Which source texts (of views, routines) introspection loads. */
  public enum SourceLoading {NO_SOURCES, USER_SOURCES, USER_AND_SYSTEM_SOURCES}
}
