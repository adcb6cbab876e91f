// Stand-in for the host platform: follows the mouse over a table; the row and column under it are kept on the table and handed to
// onHover as they change (-1 when the mouse leaves).
package com.intellij.ui.hover;

import org.jetbrains.annotations.NotNull;

import javax.swing.JTable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public abstract class TableHoverListener {
  private static final String HOVERED_ROW = "TableHoverListener.row";

  public abstract void onHover(@NotNull JTable table, int row, int column);

  public void addTo(@NotNull JTable table) {
    MouseAdapter adapter = new MouseAdapter() {
      @Override
      public void mouseMoved(MouseEvent e) {
        hover(table, table.rowAtPoint(e.getPoint()), table.columnAtPoint(e.getPoint()));
      }

      @Override
      public void mouseExited(MouseEvent e) {
        hover(table, -1, -1);
      }
    };
    table.addMouseListener(adapter);
    table.addMouseMotionListener(adapter);
  }

  private void hover(JTable table, int row, int column) {
    if (Integer.valueOf(row).equals(table.getClientProperty(HOVERED_ROW))) return;
    table.putClientProperty(HOVERED_ROW, row);
    onHover(table, row, column);
  }

  public static int getHoveredRow(@NotNull JTable table) {
    return table.getClientProperty(HOVERED_ROW) instanceof Integer row ? row : -1;
  }
}
