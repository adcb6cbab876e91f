/*
 * Keeps the bundle of nodes that a GraphCollector subclass works on later. The three constructors
 * start the bundle empty, seed it with one node, or use a bundle supplied by the caller.
 */
package app.overlay;

import app.graph.Bundle;
import app.graph.Graph;
import app.graph.Node;

/**
 * Collects nodes of a source graph in a bundle.
 */
abstract class AbstractEdgeCollector extends GraphCollector {

    final Bundle edges;

    AbstractEdgeCollector(final Graph graph) {
        super(graph);
        edges = new Bundle();
    }

    AbstractEdgeCollector(final Graph graph, final Node firstNode) {
        super(graph);
        edges = new Bundle(firstNode);
    }

    /**
     * The given bundle is stored by reference, so addEdge adds into the caller's own bundle.
     */
    AbstractEdgeCollector(final Graph graph, final Bundle bundle) {
        super(graph);
        edges = bundle;
    }

    void addEdge(final Node edge) {
        edges.add(edge);
    }

}
