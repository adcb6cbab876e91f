package app.layout;

import app.layout.graph.GridColumn;

/**
 * The rows (ColumnPlacer) or the columns (RowPlacer) of a cell grid by index, as TreeLayout fills
 * them: a slot's minimum size, its fixed flag and the padding at its start ("position") and at its
 * end ("size") that keep a table's insets around the nodes placed in it.
 */
abstract class PositionArray {
    abstract Object get(int index);

    abstract int size();

    void setFixed(Object slot, boolean fixed) {
        ((GridColumn) slot).setFixed(fixed);
    }

    double getMinimum(Object slot) {
        return ((GridColumn) slot).getMinimum();
    }

    void setMinimum(Object slot, double minimum) {
        ((GridColumn) slot).setMinimum(minimum);
    }

    double getPosition(Object slot) {
        return ((GridColumn) slot).getStartPad();
    }

    void setPosition(Object slot, double pad) {
        ((GridColumn) slot).setStartPad(pad);
    }

    double getSize(Object slot) {
        return ((GridColumn) slot).getEndPad();
    }

    void setSize(Object slot, double pad) {
        ((GridColumn) slot).setEndPad(pad);
    }
}
