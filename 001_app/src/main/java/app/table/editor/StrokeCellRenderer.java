/*
 * Renders Stroke cell values in lists and tables as a line across an empty label. Each getter
 * configures a Swing default renderer, clears its text and fixes a 30 by 20 preferred size. It
 * then stores the cell's stroke, or null for any other value, in one field that both getters
 * share. paintStroke draws whichever stroke was stored last, so each paint must follow the
 * configure call for the same cell.
 */
package app.table.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Stroke;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class StrokeCellRenderer implements ListCellRenderer, TableCellRenderer {
  private final DefaultListCellRenderer listRenderer;
  private final DefaultTableCellRenderer tableRenderer;
  private Stroke stroke;

  public StrokeCellRenderer() {
    this.stroke = null;
    this.listRenderer = new PaintingListCellRenderer(this);
    this.tableRenderer = new PaintingCellRenderer(this);
  }

  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    JLabel label = (JLabel)this.listRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    label.setPreferredSize(new Dimension(30, 20));
    label.setText("");
    // Anything that isn't a Stroke clears the field so that no stale line is drawn.
    if (value instanceof Stroke) {
      this.stroke = (Stroke)value;
      if (Flags.debugLevel == 0) {
        return label;
      }
    }

    this.stroke = null;
    return label;
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    JLabel label = (JLabel)this.tableRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    label.setPreferredSize(new Dimension(30, 20));
    label.setText("");
    if (value instanceof Stroke) {
      this.stroke = (Stroke)value;
      if (Flags.debugLevel == 0) {
        return label;
      }
    }

    this.stroke = null;
    return label;
  }

  void paintStroke(JComponent component, Graphics graphics) {
    if (this.stroke != null) {
      Graphics2D g2 = (Graphics2D)graphics;
      Color oldColor = g2.getColor();
      Stroke oldStroke = g2.getStroke();
      Insets insets = component.getInsets();
      Dimension size = component.getSize();
      g2.setColor(component.getForeground());
      g2.setStroke(this.stroke);
      // Centers the line vertically inside the insets. Example: a height of 20 with top and bottom
      // insets of 1 gives y = 1 + 18/2 = 10.
      int y = insets.top + (int)((size.getHeight() - (double)(insets.top + insets.bottom)) / 2.0D);
      // Leaves a 5-pixel margin inside the left and right insets.
      g2.drawLine(insets.left + 5, y, (int)size.getWidth() - 5 - insets.right, y);
      // Restores the color and stroke so the rest of the component's painting is unaffected.
      g2.setColor(oldColor);
      g2.setStroke(oldStroke);
    }

  }
}
