package com.intellij.database.util;

import org.jetbrains.annotations.NotNull;

import java.util.Arrays;

/** A database server or driver version: dot-separated numbers, compared part by part (missing parts are 0). */
public final class Version implements Comparable<Version> {
  public static final Version ZERO = new Version(new int[0]);
  public static final Version INFINITY = new Version(new int[]{Integer.MAX_VALUE});

  private final int[] myParts;

  private Version(int @NotNull [] parts) {
    myParts = parts;
  }

  public static @NotNull Version of(int... parts) {
    return new Version(parts.clone());
  }

  /** Parses "15.4", "10.11.6-MariaDB" or "PostgreSQL 15.4": the first run of dot-separated numbers. */
  public static @NotNull Version of(@NotNull String text) {
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+(?:\\.\\d+)*").matcher(text);
    if (!m.find()) throw new IllegalArgumentException("Not a version: " + text);
    return new Version(Arrays.stream(m.group().split("\\.")).mapToInt(Integer::parseInt).toArray());
  }

  public int part(int index) {
    return index < myParts.length ? myParts[index] : 0;
  }

  @Override
  public int compareTo(@NotNull Version o) {
    for (int i = 0, n = Math.max(myParts.length, o.myParts.length); i < n; i++) {
      int c = Integer.compare(part(i), o.part(i));
      if (c != 0) return c;
    }
    return 0;
  }

  public boolean less(@NotNull Version o) {
    return compareTo(o) < 0;
  }

  /** Equal in the parts given: {@code eqCoarse(15)} is true for 15.4. */
  public boolean eqCoarse(int... parts) {
    for (int i = 0; i < parts.length; i++) {
      if (part(i) != parts[i]) return false;
    }
    return true;
  }

  /** Equal in the parts the other version gives. */
  public boolean eqCoarse(@NotNull Version o) {
    return eqCoarse(o.myParts);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Version v && compareTo(v) == 0;
  }

  @Override
  public int hashCode() {
    int n = myParts.length;
    while (n > 0 && myParts[n - 1] == 0) n--;
    return Arrays.hashCode(Arrays.copyOf(myParts, n));
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (int p : myParts) sb.append(sb.length() == 0 ? "" : ".").append(p);
    return sb.length() == 0 ? "0" : sb.toString();
  }
}
