package app.graph;

import java.util.Map;

import app.config.CopyFactory;

/**
 * Default CopyFactory: creates plain graphs, nodes and edges;
 * the copy hooks do nothing.
 *
 * @see CopyFactory
 */
public class GraphFactory implements CopyFactory {
    public Graph createGraph() {
        return new Graph();
    }

    /**
     * Does nothing here; subclasses supply the copying.
     */
    public void beforeCopy(Graph source, Graph target) {
    }

    public void afterCopy(Graph source, Graph target, Map nodeMap, Map edgeMap) {
    }

    /**
     * Default implementation: creates a new node in the graph.
     */
    public Node createNode(Graph graph, Node node) {
        return graph.createNode();
    }

    /**
     * Default implementation: creates a new edge between start and end.
     */
    public Arc createEdge(Graph graph, Node start, Node end, Arc arc) {
        // The original arc is ignored; only the endpoints are used.
        return graph.createEdge(start, end);
    }
}
