/*
 * Lets the user drag the boundary between the table's second and third columns while the first
 * column keeps its width. When the pointer is in a narrow strip left of that boundary and no cell
 * is being edited, mouse moves set a hover flag, which the cursor shows. A press while hovering
 * starts a drag, drags move the boundary, and a release ends it. After construction, every change
 * to hovering goes through setHovering, which keeps the cursor in step with the flag.
 */
package app.table.editor;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.table.TableColumn;

final class ColumnResizeHandler extends MouseAdapter implements MouseMotionListener {
    /**
     * Columns 0 to 2 are read once at construction, so the column model needs at least three
     * columns at that point.
     */
    final TableColumn firstColumn;
    final TableColumn secondColumn;
    final TableColumn thirdColumn;
    private boolean hovering;
    private boolean dragging;
    private int dragPosition;
    private long pressTime;
    private final OptionTable table;

    public ColumnResizeHandler(OptionTable table) {
        this.table = table;
        this.firstColumn = table.getColumnModel().getColumn(0);
        this.secondColumn = table.getColumnModel().getColumn(1);
        this.thirdColumn = table.getColumnModel().getColumn(2);
        this.hovering = false;
        this.dragging = false;
        this.dragPosition = -1;
    }

    public void mouseExited(MouseEvent e) {
        if (!this.isDragging()) {
            this.setHovering(false);
        }

    }

    public void mousePressed(MouseEvent e) {
        // While a cell is being edited, a press in the zone only clears the hover state and does
        // not start a drag.
        if (this.isHovering() && this.isEventInResizeZone(e)) {
            if (!this.table.isEditing()) {
                this.startDrag();
                if (Flags.debugLevel == 0) {
                    return;
                }
            }

            this.setHovering(false);
        }

    }

    public void mouseReleased(MouseEvent e) {
        if (this.isDragging()) {
            this.finishDrag();
            this.setHovering(false);
        }

    }

    public void mouseDragged(MouseEvent e) {
        if (this.isHovering() || this.isDragging()) {
            int position = e.getPoint().x;
            // minX is the larger of (first width plus the second column's minimum) and (table
            // width minus first width minus the third column's maximum, capped at 100000); maxX
            // swaps the maxima and minima and takes the smaller value. For example, with table
            // 500, first 100, second minimum 50 and third maximum 300, minX = max(150, 100) = 150.
            int minX = Math.max(this.firstColumn.getWidth() + this.secondColumn.getMinWidth(), this.table.getWidth() - (this.firstColumn.getWidth() + Math.min(100000, this.thirdColumn.getMaxWidth())));
            int maxX = Math.min(this.firstColumn.getWidth() + Math.min(100000, this.secondColumn.getMaxWidth()), this.table.getWidth() - (this.firstColumn.getWidth() + this.thirdColumn.getMinWidth()));
            if (position >= minX && position <= maxX) {
                this.dragPosition = position;
                this.moveColumns();
            }

        }
    }

    public void mouseMoved(MouseEvent e) {
        this.setHovering(!this.table.isEditing() && this.isEventInResizeZone(e));
    }

    public boolean isHovering() {
        return this.hovering;
    }

    public void setHovering(boolean hovering) {
        if (this.hovering != hovering) {
            this.hovering = hovering;
            if (this.hovering) {
                // Cursor 11 is Cursor.E_RESIZE_CURSOR, and the 0 below is Cursor.DEFAULT_CURSOR.
                this.table.setCursor(Cursor.getPredefinedCursor(11));
                if (Flags.debugLevel == 0) {
                    return;
                }
            }

            this.table.setCursor(Cursor.getPredefinedCursor(0));
        }

    }

    public boolean isDragging() {
        return this.dragging;
    }

    public void reset() {
        this.dragging = false;
        this.setHovering(false);
        this.table.repaint();
    }

    private void startDrag() {
        this.dragging = true;
        this.pressTime = System.currentTimeMillis();
    }

    private void finishDrag() {
        this.dragging = false;
        // A release within 400 ms of the press reapplies the last drag position and, at debug
        // level zero, skips reset.
        if (System.currentTimeMillis() - this.pressTime < 400L) {
            this.moveColumns();
            if (Flags.debugLevel == 0) {
                return;
            }
        }

        this.reset();
    }

    private boolean isEventInResizeZone(MouseEvent event) {
        int x = event.getPoint().x;
        return this.isXInResizeZone(x);
    }

    private boolean isXInResizeZone(int x) {
        int zero = this.firstColumn.getWidth() + this.secondColumn.getWidth();
        // The zone is a strip getHierarchyColumn() pixels wide that ends, exclusive, at the second
        // column's right edge; with widths 100 and 200 and a value of 16, x runs from 285 to 299.
        return x > zero - OptionTable.getHierarchyColumn() && x < zero;
    }

    private void moveColumns() {
        if (this.dragPosition >= 0 && this.dragPosition <= this.table.getWidth()) {
            // The second column gets the span from the first column's edge to the pointer and the
            // third gets the rest, so the requested widths add up to table width minus first
            // width.
            int wid2 = this.dragPosition - this.firstColumn.getWidth();
            int wid3 = this.table.getWidth() - this.dragPosition;
            synchronized (this.table.getTreeLock()) {
                this.secondColumn.setWidth(wid2);
                this.secondColumn.setPreferredWidth(wid2);
                this.thirdColumn.setWidth(wid3);
                this.thirdColumn.setPreferredWidth(wid3);
            }

            this.table.repaint();
        } else {
            this.table.repaint();
        }

    }
}
