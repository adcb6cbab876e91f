package com.intellij.database.util;

import org.jetbrains.annotations.NotNull;

import java.util.Locale;

/** How a server compares identifiers: whether plain (unquoted) and quoted names are case-sensitive. */
public final class Casing {
  /** Both compared exactly. */
  public static final Casing EXACT = new Casing(true, true);
  /** Plain names compared ignoring case, quoted ones exactly (the SQL standard). */
  public static final Casing MIXED = new Casing(false, true);
  /** Both compared ignoring case. */
  public static final Casing ANY = new Casing(false, false);

  public final boolean plainSensitive;
  public final boolean quotedSensitive;

  public Casing(boolean plainSensitive, boolean quotedSensitive) {
    this.plainSensitive = plainSensitive;
    this.quotedSensitive = quotedSensitive;
  }

  public boolean areEqual(@NotNull String a, @NotNull String b, boolean quoted) {
    return (quoted ? quotedSensitive : plainSensitive) ? a.equals(b) : a.toLowerCase(Locale.ROOT).equals(b.toLowerCase(Locale.ROOT));
  }
}
