/*
 * Acts as a CopyFactory that forwards node and edge creation to the given GraphModelBuilder. Only
 * the local node or the original edge is passed on, and the graph and endpoint arguments are
 * ignored.
 */
package app.layout2;

import java.util.Map;

import app.config.CopyFactory;
import app.graph.Arc;
import app.graph.Graph;
import app.graph.Node;

/**
 * A <code>CopyFactory</code> instance that delegates the creation of nodes and edges to an instance of
 * <code>GraphModelBuilder</code>.
 *
 * @see GraphModelBuilder
 */
class LayoutHooksAdapter implements CopyFactory {
    private final GraphModelBuilder outer;

    LayoutHooksAdapter(GraphModelBuilder outer) {
        this.outer = outer;
    }

    public Node createNode(Graph original, Node localNode) {
        return outer.addNode(localNode);
    }

    public Arc createEdge(Graph original, Node newLocalSource, Node newLocalTarget, Arc originalEdge) {
        return outer.addEdge(originalEdge);
    }

    public Graph createGraph() {
        // Each call returns a new builder over a new DefaultGraph, separate from the outer
        // builder.
        return new GraphModelBuilder(new DefaultGraph());
    }

    /**
     * Both copy callbacks do nothing.
     */
    public void beforeCopy(Graph original, Graph copy) {
    }

    public void afterCopy(Graph original, Graph copy, Map nodeMap, Map edgeMap) {
    }
}
