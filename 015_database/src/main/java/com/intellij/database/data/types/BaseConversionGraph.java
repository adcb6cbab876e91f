// Stand-in for the data grid platform: how values of a grid are converted between types (text typed into a cell to the
// column's type).
package com.intellij.database.data.types;

import com.intellij.database.datagrid.CoreGrid;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BaseConversionGraph {
  private static final Key<BaseConversionGraph> KEY = Key.create("BaseConversionGraph");

  public static @Nullable BaseConversionGraph get(@NotNull CoreGrid<?, ?> grid) {
    return grid.getUserData(KEY);
  }

  public static void set(@NotNull CoreGrid<?, ?> grid, @NotNull BaseConversionGraph graph) {
    grid.putUserData(KEY, graph);
  }

  /** The value converted to the logical type (text parsed; null when it cannot be). */
  public @Nullable Object convert(@Nullable Object value, @NotNull LogicalType to) {
    if (value == null) return null;
    String s = value.toString().trim();
    try {
      return switch (to) {
        case BOOLEAN -> Boolean.parseBoolean(s);
        case NUMBER, UNSIGNED_NUMBER -> Long.parseLong(s);
        case FIXED_POINT_NUMBER -> new java.math.BigDecimal(s);
        default -> value;
      };
    }
    catch (NumberFormatException e) {
      return null;
    }
  }
}
