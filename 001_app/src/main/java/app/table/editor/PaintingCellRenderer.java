/*
 * Table cell renderer that paints as usual and then lets its StrokeCellRenderer owner draw a
 * stroke over the cell with the same Graphics.
 */
package app.table.editor;

import java.awt.Graphics;

import javax.swing.table.DefaultTableCellRenderer;

class PaintingCellRenderer extends DefaultTableCellRenderer {
    private final StrokeCellRenderer owner;

    PaintingCellRenderer(StrokeCellRenderer owner) {
        this.owner = owner;
    }

    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        this.owner.paintStroke(this, g);
    }
}
