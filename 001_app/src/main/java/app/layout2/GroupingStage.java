package app.layout2;

/**
 * Holds the place of the grouping stage of the multi-stage layouter: it runs its core layouter on the graph and adds no step of its own.
 */
public class GroupingStage extends DelegatingLayouter {
    public boolean canLayout(LayoutGraph graph) {
        return canLayoutCore(graph);
    }

    public void doLayout(LayoutGraph graph) {
        layoutCore(graph);
    }
}
