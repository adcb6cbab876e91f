package com.intellij.database.diff;

import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ScrollingModel;
import org.jetbrains.annotations.NotNull;

import java.awt.Point;

/** One side of a table diff as the divider and the synchronized scrolling see it: lines are the grid's rows, in pixels. */
public interface DiffSupport {
  @NotNull ScrollingModel getScrollingModel();

  @NotNull LogicalPosition xyToLogicalPosition(@NotNull Point point);

  @NotNull Point logicalPositionToXY(@NotNull LogicalPosition position);

  int getLineHeight(int line);

  /** The height of the column header above the rows. */
  int getHeaderOffset();
}
