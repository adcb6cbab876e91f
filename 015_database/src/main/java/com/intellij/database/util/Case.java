package com.intellij.database.util;

import org.jetbrains.annotations.NotNull;

import java.util.Locale;

/** The case names are compared in: as they are, or all lower case. */
public enum Case {
  MIXED, LOWER;

  public @NotNull String apply(@NotNull String name) {
    return this == LOWER ? name.toLowerCase(Locale.ROOT) : name;
  }
}
