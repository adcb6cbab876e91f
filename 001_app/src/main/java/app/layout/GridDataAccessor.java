/*
 * Adapts a cell grid to the node data accessor: each per-node call casts its argument to a grid
 * cell and forwards to it, while indexed access and the count come from the grid. An argument that
 * is not a grid cell throws ClassCastException.
 */
package app.layout;

import app.layout.graph.CellGrid;
import app.layout.graph.GridCell;

final class GridDataAccessor implements NodeDataAccessor {

    private final CellGrid grid;

    GridDataAccessor(CellGrid grid) {
        this.grid = grid;
    }

    public void setFlag(Object node, boolean flag) {
        ((GridCell) node).setFlag(flag);
    }

    public double getX(Object node) {
        return ((GridCell) node).getX();
    }

    public void setX(Object node, double x) {
        ((GridCell) node).setX(x);
    }

    public double getY(Object node) {
        return ((GridCell) node).getY();
    }

    public void setY(Object node, double y) {
        ((GridCell) node).setY(y);
    }

    public double getHeight(Object node) {
        return ((GridCell) node).getHeight();
    }

    public void setHeight(Object node, double height) {
        ((GridCell) node).setHeight(height);
    }

    /**
     * Index lookup is left to the grid; no range check happens here.
     */
    public Object cellAt(int index) {
        return grid.cellAt(index);
    }

    public int size() {
        return grid.cells().size();
    }

}
