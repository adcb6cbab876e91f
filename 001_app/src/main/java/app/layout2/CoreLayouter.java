package app.layout2;

/**
 * A layout algorithm: canLayout tells whether it can lay out the graph, doLayout then places its
 * nodes and edges.
 */
public interface CoreLayouter {
    public static final Object NODE_KEY = "app.layout2.CoreLayouter.NODE_KEY";
    public static final Object EDGE_KEY = "app.layout2.CoreLayouter.EDGE_KEY";
    /**
     * Graph attributes that tell which edges and which nodes a layouter that works on part of the
     * graph takes (true for those it takes).
     */
    public static final Object SELECTED_EDGES_KEY = "app.layout2.CoreLayouter.SELECTED_EDGES_KEY";
    public static final Object SELECTED_NODES_KEY = "app.layout2.CoreLayouter.SELECTED_NODES_KEY";

    /** Node values; nodes of equal value belong together (a layout keeps them in one part). */
    public static final Object GROUP_KEY = "app.layout2.CoreLayouter.GROUP_KEY";
    /** A {@link app.config.KeyFactory} whose values proxy nodes take over from the nodes they stand for. */
    public static final Object KEY_FACTORY_KEY = "app.layout2.CoreLayouter.KEY_FACTORY_KEY";
    /** Node labels; edges may be ordered by the labels of their targets. */
    public static final Object LABEL_KEY = "app.layout2.CoreLayouter.LABEL_KEY";
    /** Node values a layerer reads: a node's orientation and its priority. */
    public static final Object ORIENTATION_KEY = "app.layout2.CoreLayouter.ORIENTATION_KEY";
    public static final Object PRIORITY_KEY = "app.layout2.CoreLayouter.PRIORITY_KEY";

    public boolean canLayout(LayoutGraph graph);

    public void doLayout(LayoutGraph graph);
}
