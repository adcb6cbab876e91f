/*
 * For each pair handed in, adds a dependency-graph edge from the source's node to the target's
 * node when the source precedes the target.
 */
package app.layout.chart;

import app.geom.PairListener;
import app.graph.Graph;
import app.graph.Node;

class DependencyVisitor implements PairListener {
    private final Graph dependencyGraph;
    private final DependencyBuilder outer;

    DependencyVisitor(DependencyBuilder outer, Graph dependencyGraph) {
        this.outer = outer;
        this.dependencyGraph = dependencyGraph;
    }

    public void accept(Object sourceObj, Object targetObj) {
        DependencyNode source = (DependencyNode) sourceObj;
        DependencyNode target = (DependencyNode) targetObj;
        // Pairs where precedes is false add nothing; nothing here checks for an existing edge, so
        // a repeated pair adds another edge.
        if (source.precedes(target)) {
            this.dependencyGraph.createEdge((Node) DependencyNode.nodeOf(source), (Node) DependencyNode.nodeOf(target));
        }
    }
}
