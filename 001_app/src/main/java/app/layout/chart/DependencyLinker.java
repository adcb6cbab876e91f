/*
 * Receives pairs of EdgeNodeEntry objects and adds an edge to the dependency graph, directed from
 * the first entry's node to the second's.
 */
package app.layout.chart;

import app.geom.PairListener;
import app.graph.Graph;

class DependencyLinker implements PairListener {

    private final Graph dependencyGraph;

    DependencyLinker(Graph dependencyGraph) {
        this.dependencyGraph = dependencyGraph;
    }

    public void accept(Object obj1, Object obj2) {
        EdgeNodeEntry e1 = (EdgeNodeEntry) obj1;
        EdgeNodeEntry e2 = (EdgeNodeEntry) obj2;
        // Two entries that share one node would create a self-loop, so the pair is skipped.
        if (e1.getNode() != e2.getNode())
            dependencyGraph.newEdge(e1.getNode(), e2.getNode());
    }

}
