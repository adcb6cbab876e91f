// Stand-in for the data grid platform: the row header of a TableResultView, each row painted by a cell component (the row's
// number, or in a transposed grid the column's name) that subclasses may draw over.
package com.intellij.database.run.ui.table;

import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.run.ui.grid.GridRowHeader;
import com.intellij.openapi.actionSystem.ActionGroup;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JLabel;
import java.awt.Graphics;
import java.awt.Rectangle;

public abstract class TableResultRowHeader extends GridRowHeader {
  protected final DataGrid myGrid;
  protected final TableResultView myTable;
  protected final ActionGroup myActions;

  protected TableResultRowHeader(@NotNull DataGrid grid, @NotNull TableResultView table, @Nullable ActionGroup actions) {
    myGrid = grid;
    myTable = table;
    myActions = actions;
  }

  protected abstract @NotNull RowHeaderCellComponentBase createRegularRenderer();

  protected abstract @NotNull RowHeaderCellComponentBase createTransposedRenderer();

  @Override
  protected void paintComponent(Graphics g) {
    RowHeaderCellComponentBase renderer = myGrid.getResultView().isTransposed() ? createTransposedRenderer() : createRegularRenderer();
    for (int row = 0; row < myTable.getRowCount(); row++) {
      Rectangle r = myTable.getCellRect(row, 0, true);
      r.x = 0;
      r.width = getWidth();
      renderer.paintRow(g, row, r);
    }
  }

  public abstract static class RowHeaderCellComponentBase extends JLabel {
    protected final TableResultRowHeader myHeader;
    private int myRow;

    protected RowHeaderCellComponentBase(@NotNull TableResultRowHeader header) {
      myHeader = header;
    }

    protected int getRow() {
      return myRow;
    }

    protected abstract @NotNull String getText(int row);

    protected void drawEffects(Graphics g, Rectangle r) {
    }

    void paintRow(@NotNull Graphics g, int row, @NotNull Rectangle r) {
      myRow = row;
      setText(getText(row));
      setBounds(r);
      Graphics cell = g.create(r.x, r.y, r.width, r.height);
      paint(cell);
      cell.dispose();
      drawEffects(g, r);
    }
  }

  /** The row's number. */
  public static class RowNumberRowHeaderCellComponent extends RowHeaderCellComponentBase {
    public RowNumberRowHeaderCellComponent(@NotNull TableResultRowHeader header) {
      super(header);
    }

    @Override
    protected @NotNull String getText(int row) {
      return String.valueOf(row + 1);
    }
  }

  /** In a transposed grid, the name of the column the row shows. */
  public static class ColumnInfoRowHeaderCellComponent extends RowHeaderCellComponentBase {
    public ColumnInfoRowHeaderCellComponent(@NotNull TableResultRowHeader header) {
      super(header);
    }

    @Override
    protected @NotNull String getText(int row) {
      return myHeader.myTable.getColumnName(row);
    }
  }
}
