// Stand-in for the data grid platform: the cell-editor helper of grids of database data.
package com.intellij.database.run.ui.grid.editors;

import com.intellij.database.datagrid.GridColumn;
import org.jetbrains.annotations.Nullable;

public class DbGridCellEditorHelper extends GridCellEditorHelper {
  /** Values of a column are equal as the database sees them (here: as the grid sees them). */
  public static boolean areValuesEqual(@Nullable Object o1, @Nullable Object o2, @Nullable GridColumn column) {
    return areValuesEqual(o1, o2);
  }
}
