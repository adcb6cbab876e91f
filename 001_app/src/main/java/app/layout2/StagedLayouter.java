package app.layout2;

/**
 * A layouter whose subclass computes the layout and forwards the switches of the stages around
 * it: edge routing, fitting node labels, compaction and overlap avoidance.
 */
public abstract class StagedLayouter implements CoreLayouter {
    private boolean routingEnabled = true;
    private boolean labelsEnabled;
    private boolean compactMode;
    private boolean overlapAvoidance;

    /**
     * The layouter that computes the layout: this one.
     */
    public CoreLayouter getCoreLayouter() {
        return this;
    }

    public boolean canLayout(LayoutGraph graph) {
        return true;
    }

    public void setRoutingEnabled(boolean routingEnabled) {
        this.routingEnabled = routingEnabled;
    }

    public void setLabelsEnabled(boolean labelsEnabled) {
        this.labelsEnabled = labelsEnabled;
    }

    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }

    public void setOverlapAvoidance(boolean overlapAvoidance) {
        this.overlapAvoidance = overlapAvoidance;
    }
}
