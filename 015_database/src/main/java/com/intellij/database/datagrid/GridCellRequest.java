package com.intellij.database.datagrid;

import com.intellij.database.run.ui.DataAccessType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A cell of a grid an editor, viewer or action works on: the grid and the cell's row and column (model indices). */
public class GridCellRequest<Row, Column> {
  private final CoreGrid<Row, Column> myGrid;
  private final ModelIndex<Row> myRowIdx;
  private final ModelIndex<Column> myColumnIdx;

  public GridCellRequest(@NotNull CoreGrid<Row, Column> grid, @NotNull ModelIndex<Row> rowIdx, @NotNull ModelIndex<Column> columnIdx) {
    myGrid = grid;
    myRowIdx = rowIdx;
    myColumnIdx = columnIdx;
  }

  public @NotNull CoreGrid<Row, Column> getGrid() {
    return myGrid;
  }

  /** The cell's column, as the grid's model with its pending changes has it. */
  public @Nullable Column getColumn() {
    return myGrid.getDataModel(DataAccessType.DATA_WITH_MUTATIONS).getColumn(myColumnIdx);
  }

  public @NotNull ModelIndex<Row> getRowIdx() {
    return myRowIdx;
  }

  public @NotNull ModelIndex<Column> getColumnIdx() {
    return myColumnIdx;
  }

  /** The cell is in the grid (its row and column are in the model). */
  public boolean isValid() {
    return myRowIdx.isValid(myGrid) && myColumnIdx.isValid(myGrid) && getColumn() != null &&
           myGrid.getDataModel(DataAccessType.DATA_WITH_MUTATIONS).getRow(myRowIdx) != null;
  }

  /** The cell's value, as the grid's model with its pending changes has it. */
  public @Nullable Object getValue() {
    return myGrid.getDataModel(DataAccessType.DATA_WITH_MUTATIONS).getValueAt(myRowIdx, myColumnIdx);
  }
}
