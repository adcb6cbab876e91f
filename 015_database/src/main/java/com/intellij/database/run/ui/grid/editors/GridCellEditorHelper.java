// Stand-in for the data grid platform: what the cell editors of a grid ask (are two values the same, what is a column's type).
package com.intellij.database.run.ui.grid.editors;

import com.intellij.database.datagrid.CoreGrid;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Objects;

public class GridCellEditorHelper {
  private static final Key<GridCellEditorHelper> KEY = Key.create("GridCellEditorHelper");

  public static @NotNull GridCellEditorHelper get(@NotNull CoreGrid<?, ?> grid) {
    GridCellEditorHelper helper = grid.getUserData(KEY);
    return helper != null ? helper : new GridCellEditorHelper();
  }

  public static void set(@NotNull CoreGrid<?, ?> grid, @NotNull GridCellEditorHelper helper) {
    grid.putUserData(KEY, helper);
  }

  /** Values are equal as the grid sees them: arrays by content, numbers by value. */
  public static boolean areValuesEqual(@Nullable Object o1, @Nullable Object o2) {
    if (o1 == o2) return true;
    if (o1 == null || o2 == null) return false;
    if (o1 instanceof byte[] b1 && o2 instanceof byte[] b2) return Arrays.equals(b1, b2);
    if (o1 instanceof Object[] a1 && o2 instanceof Object[] a2) return Arrays.deepEquals(a1, a2);
    if (o1 instanceof BigDecimal d1 && o2 instanceof BigDecimal d2) return d1.compareTo(d2) == 0;
    return Objects.equals(o1, o2);
  }

  /** Values are equal in this grid (as areValuesEqual has them). */
  public boolean areValuesEqual(@Nullable Object o1, @Nullable Object o2, @NotNull CoreGrid<?, ?> grid) {
    return areValuesEqual(o1, o2);
  }

  /** Tells the infinite values of the column's cells. */
  public @NotNull BoundaryValueResolver getResolver(@NotNull CoreGrid<?, ?> grid, @NotNull com.intellij.database.datagrid.ModelIndex<?> column) {
    return new BoundaryValueResolver();
  }
}
