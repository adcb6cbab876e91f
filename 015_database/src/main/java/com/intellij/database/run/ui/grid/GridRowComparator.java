// Stand-in for the data grid platform: compares the rows of a grid by the values of one column.
package com.intellij.database.run.ui.grid;

import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Comparator;

public class GridRowComparator implements Comparator<GridRow> {
  protected final GridColumn myColumn;

  public GridRowComparator(@NotNull GridColumn column) {
    myColumn = column;
  }

  @Override
  public int compare(GridRow o1, GridRow o2) {
    return compareObjects(myColumn.getValue(o1), myColumn.getValue(o2));
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public int compareObjects(@Nullable Object v1, @Nullable Object v2) {
    if (v1 == v2) return 0;
    if (v1 == null) return -1;
    if (v2 == null) return 1;
    if (v1 instanceof Comparable c && v1.getClass().isInstance(v2)) return c.compareTo(v2);
    return String.valueOf(v1).compareTo(String.valueOf(v2));
  }
}
