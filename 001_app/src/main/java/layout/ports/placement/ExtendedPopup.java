package layout.ports.placement;

import app.layout.graph.GridCell;

/**
 * ProcessorBase subclass whose check always succeeds.
 *
 * @see ProcessorBase
 */
class ExtendedPopup extends ProcessorBase {

    /**
     * @param field the grid cell to associate with
     */
    private ExtendedPopup(GridCell field) {
        // The base receives null; the grid cell is attached afterwards through setListener.
        super(null);
        setListener(field);
    }

    /**
     * Always returns true.
     * @return true always
     */
    public boolean check() {
        return true;
    }
}
