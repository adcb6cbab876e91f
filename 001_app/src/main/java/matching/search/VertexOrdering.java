package matching.search;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.graph.Arc;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout3.OrthogonalEmbedding;

/**
 * The search order of an embedding: the nodes of its graph, and from a node its arcs in the order
 * of the node's rotation (its out arcs as the embedding sorted them).
 */
class VertexOrdering extends SearchBase {
    private final OrthogonalEmbedding context;

    VertexOrdering(OrthogonalEmbedding context) {
        super(context.getGraph());
        this.context = context;
    }

    protected void onAttach() {
    }

    Iterator iteratorFrom(Node start) {
        List arcs = new ArrayList();
        for (Arc a = start.getFirstOut(); a != null; a = a.getNextOut())
            arcs.add(a);
        return arcs.iterator();
    }

    Iterator iterator() {
        List nodes = new ArrayList();
        for (NodeIterator c = root.nodes(); c.hasCurrent(); c.next())
            nodes.add(c.getFirst());
        return nodes.iterator();
    }
}
