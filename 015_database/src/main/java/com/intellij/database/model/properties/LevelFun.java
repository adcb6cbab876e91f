package com.intellij.database.model.properties;

import com.intellij.database.DatabaseBundle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Comparisons and texts of introspection levels. */
public final class LevelFun {
  private LevelFun() {
  }

  /** Whether a is below b; an absent level is below every level. */
  public static boolean isLessThan(@Nullable Level a, @Nullable Level b) {
    if (b == null) return false;
    return a == null || a.ordinal() < b.ordinal();
  }

  /** A short text of the level, such as "level 2". */
  public static @NotNull String getMiniBrief(@Nullable Level level) {
    return level == null ? DatabaseBundle.message("introspection.level.none")
                         : DatabaseBundle.message("introspection.level.mini", level.ordinal() + 1);
  }
}
