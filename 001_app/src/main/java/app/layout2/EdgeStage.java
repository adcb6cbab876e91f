package app.layout2;

/**
 * Holds the place of the edge stage of the multi-stage layouter: it runs its core layouter on the graph and adds no step of its own.
 */
public class EdgeStage extends DelegatingLayouter {
    public boolean canLayout(LayoutGraph graph) {
        return canLayoutCore(graph);
    }

    public void doLayout(LayoutGraph graph) {
        layoutCore(graph);
    }
}
