package app.layout2;

import layout.balanced.HierarchicLayerer;

/**
 * Base of the layouters that change the graph first (hide, reverse or add edges) and then lay it
 * out as it stands: {@link #prepare} places the nodes of the changed graph in layers, with the
 * library's layered layout, before the subclass restores the graph.
 */
public abstract class AbstractLayouter implements CoreLayouter {

    /**
     * Lays the graph out as it stands: its nodes in layers along the visible edges, the edges
     * routed between them.
     */
    protected void prepare(LayoutGraph graph) {
        if (graph == null || graph.nodeCount() == 0) {
            return;
        }
        new HierarchicLayerer().doLayout(graph);
    }
}
