package com.intellij.database.diff;

import com.intellij.database.diff.TableDiffEditor.DiffTablePanel;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ScrollingModel;
import org.jetbrains.annotations.NotNull;

import java.awt.Point;

/** A table diff editor's grid as a DiffSupport: a line is a row, a column a column. */
public class TableDiffSupport implements DiffSupport {
  private final TableDiffEditor myEditor;

  public TableDiffSupport(@NotNull TableDiffEditor editor) {
    myEditor = editor;
  }

  private @NotNull DiffTablePanel grid() {
    return myEditor.getDataGrid();
  }

  @Override
  public @NotNull ScrollingModel getScrollingModel() {
    return myEditor.getScrollingModel();
  }

  @Override
  public @NotNull LogicalPosition xyToLogicalPosition(@NotNull Point point) {
    int row = grid().getRowAtPosition(point);
    int column = grid().getColumnAtPosition(point);
    // below the last row (or right of the last column) is the line after it
    int rows = grid().getVisibleRows().size();
    return new LogicalPosition(row < 0 ? (point.y <= 0 ? 0 : rows) : row, Math.max(column, 0));
  }

  @Override
  public @NotNull Point logicalPositionToXY(@NotNull LogicalPosition position) {
    return grid().getCellPosition(position.line, position.column);
  }

  @Override
  public int getLineHeight(int line) {
    return grid().getRowHeight(line);
  }

  @Override
  public int getHeaderOffset() {
    return grid().getHeaderOffset();
  }
}
