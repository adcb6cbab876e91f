package route.planner;

import app.graph.EdgeList;
import app.layout2.LabelOwner;
import app.layout2.LayoutGraph;

/**
 * One label to place: its candidate positions ({@link app.layout2.PathStep}s), made by
 * {@link #execute}. A routed (fixed) label keeps its place and gets that place as its only
 * candidate. A label for which no candidate was chosen goes back to its model's default place.
 */
abstract class Task {
    /**
     * The position of the task among all tasks of a run.
     */
    final int index;
    /**
     * 0 for a node label, 1 for an edge label.
     */
    int kind;
    /**
     * The candidates.
     */
    EdgeList results;
    private boolean routed;
    private boolean processed;

    Task(int index) {
        this.index = index;
    }

    public abstract void execute(LayoutGraph graph);

    /**
     * Moves the label to the default place of its model.
     */
    public abstract void revert();

    abstract LabelOwner getLabel();

    boolean isRouted() {
        return routed;
    }

    boolean isFixed() {
        return routed;
    }

    void setRouted(boolean routed) {
        this.routed = routed;
    }

    EdgeList getEdges() {
        return results;
    }

    EdgeList getPath() {
        return results;
    }

    boolean isProcessed() {
        return processed;
    }

    void setProcessed(boolean processed) {
        this.processed = processed;
    }

    /**
     * A label none of whose candidates was chosen goes back to its default place.
     */
    void finish() {
        if (!processed)
            revert();
    }
}
