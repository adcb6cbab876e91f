package app.graph;

import java.util.Map;

import app.config.CopyFactory;

/**
 * Default CopyFactory: creates plain graphs, nodes and edges;
 * the copyGraph methods do nothing.
 *
 * @see CopyFactory
 */
public class GraphFactory implements CopyFactory {
    public Graph newGraph() {
        return new Graph();
    }

    /**
     * Does nothing here; subclasses supply the copying.
     */
    public void copyGraph(Graph source, Graph target) {
    }

    public void copyGraph(Graph source, Graph target, Map edgeMap, Map nodeMap) {
    }

    /**
     * Default implementation: creates a new node in the graph.
     */
    public Node copyNode(Graph graph, Node node) {
        return graph.createNode();
    }

    /**
     * Default implementation: creates a new edge between start and end.
     */
    public Arc copyEdge(Graph graph, Node start, Node end, Arc arc) {
        // The original arc is ignored; only the endpoints are used.
        return graph.createEdge(start, end);
    }
}
