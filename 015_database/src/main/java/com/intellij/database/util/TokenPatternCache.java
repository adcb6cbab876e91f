package com.intellij.database.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/** The compiled regular expressions of the user parameter patterns, each compiled once. */
public final class TokenPatternCache {
  private static final Map<String, Object> ourCache = new ConcurrentHashMap<>();

  private TokenPatternCache() {
  }

  /** Why the pattern is no valid regular expression, or null when it is one. */
  public static @Nullable String getPatternError(@Nullable String pattern) {
    return pattern == null ? null : compile(pattern) instanceof String error ? error : null;
  }

  /** The compiled pattern, or the text of its syntax error. */
  private static @NotNull Object compile(@NotNull String pattern) {
    return ourCache.computeIfAbsent(pattern, p -> {
      try {
        return Pattern.compile(p);
      }
      catch (PatternSyntaxException e) {
        return e.getDescription() + (e.getIndex() >= 0 ? " at " + e.getIndex() : "");
      }
    });
  }
}
