package layout.ports.placement;

import app.layout.graph.GridCell;

/**
 * A step with the grid cell it reports to and a check of whether it applies
 * ({@link ExtendedAction}, {@link ExtendedPopup}).
 */
abstract class ProcessorBase {
    private GridCell listener;

    ProcessorBase(GridCell listener) {
        this.listener = listener;
    }

    public void setListener(GridCell listener) {
        this.listener = listener;
    }

    public abstract boolean check();
}
