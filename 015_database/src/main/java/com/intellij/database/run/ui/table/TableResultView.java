// Stand-in for the data grid platform: a grid's rows and columns shown as a Swing table (the grid's result view), with its column
// header's renderer.
package com.intellij.database.run.ui.table;

import com.intellij.ui.table.JBTable;
import org.jetbrains.annotations.NotNull;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import java.awt.Component;
import java.awt.Rectangle;

public abstract class TableResultView extends JBTable implements com.intellij.database.datagrid.ResultView {
  protected TableResultView(@NotNull TableModel model) {
    super(model);
  }

  /** Starts editing the grid's lead selected cell with the value in its editor, which takes the focus if asked. */
  public abstract void editSelectedCellWithValue(@org.jetbrains.annotations.Nullable Object value, boolean requestFocus);

  /** Paints a column header cell: the column's name. */
  public static class MyCellRenderer extends JLabel implements TableCellRenderer {
    private final TableResultView myTable;
    private int myModelIdx = -1;

    public MyCellRenderer(@NotNull TableResultView table) {
      myTable = table;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      setText(value == null ? "" : value.toString());
      myModelIdx = column < 0 ? -1 : myTable.convertColumnIndexToModel(column);
      return this;
    }

    /** Where the name is painted in the cell. */
    protected @NotNull Rectangle getNameRect() {
      int width = getFontMetrics(getFont()).stringWidth(getText());
      return new Rectangle(0, 0, Math.min(width, getWidth()), getHeight());
    }

    /** The model index of the column painted. */
    protected int getModelIdx() {
      return myModelIdx;
    }
  }
}
