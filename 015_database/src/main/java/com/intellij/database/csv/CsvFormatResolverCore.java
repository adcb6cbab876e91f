// Stand-in for the data grid platform: guesses about CSV text (does the first row name the columns?).
package com.intellij.database.csv;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class CsvFormatResolverCore {
  private CsvFormatResolverCore() {
  }

  /** The same, over the values of a column in order. */
  public static boolean firstValueSeemsToBeHeader(@NotNull Iterable<? extends String> columnValues) {
    List<String> values = new java.util.ArrayList<>();
    for (String v : columnValues) values.add(v);
    return firstValueSeemsToBeHeader(values);
  }

  /** The first values look like names: all non-empty, none a number, and the values under them are not all text. */
  public static boolean firstValueSeemsToBeHeader(@NotNull List<String> columnValues) {
    if (columnValues.isEmpty()) return false;
    String first = columnValues.get(0);
    if (first == null || first.isBlank() || isNumber(first)) return false;
    if (columnValues.size() == 1) return true;
    for (int i = 1; i < columnValues.size(); i++) {
      String v = columnValues.get(i);
      if (v != null && isNumber(v)) return true;
    }
    return false;
  }

  private static boolean isNumber(@NotNull String s) {
    try {
      Double.parseDouble(s.trim());
      return true;
    }
    catch (NumberFormatException e) {
      return false;
    }
  }
}
