package app.layout2;

/**
 * Holds the place of the stage the multi-stage layouter runs last, directly around its core layout: it runs its core layouter on the graph and adds no step of its own.
 */
public class PostprocessingStage extends DelegatingLayouter {
    public boolean canLayout(LayoutGraph graph) {
        return canLayoutCore(graph);
    }

    public void doLayout(LayoutGraph graph) {
        layoutCore(graph);
    }
}
