/*
 * Presents a CellGrid's columns as a PositionArray. Layers are addressed by index through get and
 * size, which both read the grid's columns. Each accessor casts the layer object to GridColumn and
 * forwards to it, so passing any other object fails with a ClassCastException.
 */
package app.layout;

import app.layout.graph.CellGrid;
import app.layout.graph.GridColumn;

/**
 * PositionArray implementation backed by the columns of a CellGrid.
 */
final class NodeDataAdapter extends PositionArray {

    private final CellGrid node;

    NodeDataAdapter(CellGrid node) {
        this.node = node;
    }

    public void setFixed(Object layer, boolean val) {
        ((GridColumn) layer).setFixed(val);
    }

    public double getMinimum(Object layer) {
        return ((GridColumn) layer).getMinimum();
    }

    public void setSize(Object layer, double pos) {
        ((GridColumn) layer).setSize(pos);
    }

    public double getPosition(Object layer) {
        return ((GridColumn) layer).getPosition();
    }

    public void setPosition(Object layer, double pos) {
        ((GridColumn) layer).setPosition(pos);
    }

    public double getSize(Object layer) {
        return ((GridColumn) layer).getSize();
    }

    public void setMinimum(Object layer, double pos) {
        ((GridColumn) layer).setMinimum(pos);
    }

    /**
     * The index goes straight to the grid. size reads the same grid's column list, so the valid
     * indices are 0 to size() - 1.
     */
    Object get(int layer) {
        return node.getColumn(layer);
    }

    int size() {
        return node.getColumns().size();
    }
}
