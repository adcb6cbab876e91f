/*
 * List cell renderer that lets a StrokeCellRenderer paint over each cell.
 */
package app.table.editor;

import java.awt.Graphics;

import javax.swing.DefaultListCellRenderer;

class PaintingListCellRenderer extends DefaultListCellRenderer {
  private final StrokeCellRenderer factory;

  PaintingListCellRenderer(StrokeCellRenderer factory) {
    this.factory = factory;
  }

  public void paintComponent(Graphics g) {
    // The default cell is painted first so the stroke is drawn on top of it.
    super.paintComponent(g);
    factory.paintStroke(this, g);
  }
}
