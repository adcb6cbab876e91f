// Stand-in for the data grid platform: a reason a grid refuses edits; the grid asks the guards its helper names when a cell's
// editing starts, and a refusing guard's text is shown as a hint instead.
package com.intellij.database.run.ui;

import com.intellij.codeInsight.hint.HintManager;
import com.intellij.database.datagrid.CoreGrid;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridHelper;
import com.intellij.database.datagrid.GridRow;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GridEditGuard {
  boolean rejectEdit(@NotNull CoreGrid<GridRow, GridColumn> grid);

  @NotNull String getReasonText(@NotNull CoreGrid<GridRow, GridColumn> grid);

  /** Whether the grid takes an edit now; a guard that refuses it shows its reason as a hint. */
  static boolean allowsEdit(@NotNull CoreGrid<GridRow, GridColumn> grid) {
    GridEditGuard guard = findRejecting(grid);
    if (guard != null) HintManager.getInstance().showErrorHint(null, guard.getReasonText(grid));
    return guard == null;
  }

  /** The first of the grid's guards that refuses an edit now, or null when the grid may be edited. */
  static @Nullable GridEditGuard findRejecting(@NotNull CoreGrid<GridRow, GridColumn> grid) {
    for (GridEditGuard guard : GridHelper.get(grid).getEditGuards()) {
      if (guard.rejectEdit(grid)) return guard;
    }
    return null;
  }
}
