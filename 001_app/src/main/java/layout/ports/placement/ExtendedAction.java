package layout.ports.placement;

import app.layout.graph.GridCell;

/**
 * ProcessorBase subclass whose check always fails and that forwards
 * the grid cell to its row.
 *
 * @see ProcessorBase
 */
class ExtendedAction extends ProcessorBase {

    private Row row;

    private ExtendedAction(Row t) {
        super(null);
        this.row = t;
    }

    /**
     * Always returns false.
     * @return false always
     */
    public boolean check() {
        return false;
    }

    /**
     * Sets the grid cell and attaches it to the row.
     * @param field the grid cell to associate with
     */
    public void setListener(GridCell field) {
        // The base is updated before the row sees the cell. The row is set at construction and
        // must be non-null.
        super.setListener(field);
        row.setLayerOwner(field);
    }
}
