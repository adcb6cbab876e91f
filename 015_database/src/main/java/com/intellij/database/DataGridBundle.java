package com.intellij.database;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/** The texts of the data grid: kept with the other texts of the database tools. */
public final class DataGridBundle {
  private DataGridBundle() {
  }

  public static @Nls @NotNull String message(@NotNull @PropertyKey(resourceBundle = DatabaseBundle.BUNDLE) String key, Object @NotNull ... params) {
    return DatabaseBundle.messageOr(key, key, params);
  }
}
