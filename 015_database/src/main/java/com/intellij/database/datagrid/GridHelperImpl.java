// Stand-in for the data grid platform: the plain grid helper (compares values as they are).
package com.intellij.database.datagrid;

import com.intellij.database.run.ui.grid.GridRowComparator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GridHelperImpl implements GridHelper {
  @Override
  public @Nullable GridRowComparator createComparator(@NotNull GridColumn column) {
    return new GridRowComparator(column);
  }
}
