// Stand-in for the SQL language plugin (it needs the database core's types, so it lives in this part): its messages.
package com.intellij.sql;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

/** The SQL plugin's messages: messages/SqlBundle.properties. */
public final class SqlBundle {
  public static final String BUNDLE = "messages.SqlBundle";
  private static final DynamicBundle INSTANCE = new DynamicBundle(SqlBundle.class, BUNDLE);

  private SqlBundle() {
  }

  public static String message(String key, Object... params) {
    return INSTANCE.getMessage(key, params);
  }

  public static Supplier<String> messagePointer(String key, Object... params) {
    return INSTANCE.getLazyMessage(key, params);
  }
}
