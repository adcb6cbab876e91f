package app.graph.route;

/**
 * A listener of a LabelStrategy's cells that is attached to the layout context while the strategy
 * runs a layout and detached when it clears it.
 */
public interface EdgeDirection extends CellListener {
    void attach(LayoutContext graphState, LabelStrategy controller);

    void detach();
}
