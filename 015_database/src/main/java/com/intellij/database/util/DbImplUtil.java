package com.intellij.database.util;

/** Helpers on data sources and their elements; those that need no user interface are in {@link DbImplUtilCore}. */
public final class DbImplUtil extends DbImplUtilCore {
  private DbImplUtil() {
  }
}
