package app.graph.route;

import java.util.List;

/**
 * Abstract convenience class for label placement models
 * with empty item event handlers.
 */
public abstract class AbstractLabelPlacer implements EdgeDirection {

    /**
     * Both are null before attach and after detach. Subclasses that read them in an event handler
     * rely on being attached.
     */
    private LabelStrategy controller;
    private LayoutContext graphState;

    /**
     * Gets the managing controller.
     *
     * @return    the controller
     */
    protected LabelStrategy getController() {
        return controller;
    }

    /**
     * Gets the graph state.
     *
     * @return    the graph state
     */
    protected LayoutContext getGraphState() {
        return graphState;
    }

    /**
     * No-op handlers, so subclasses override only the events they need.
     */
    public void onNodeRemove(EdgeData item) {
    }

    public void onNodeChange(EdgeData item, List position) {
    }

    public void onNodeInsert(EdgeData item) {
    }

    public void onNodeUpdate(EdgeData item) {
    }

    public void attach(LayoutContext graphState, LabelStrategy controller) {
        this.graphState = graphState;
        this.controller = controller;
        placeLabels(graphState, controller);
    }

    /**
     * Adds the boxes of this model to the controller. Runs on attach, before the controller
     * arranges its items.
     */
    public void placeLabels(LayoutContext context, LabelStrategy strategy) {
    }

    public void detach() {
        graphState = null;
        controller = null;
    }

}
