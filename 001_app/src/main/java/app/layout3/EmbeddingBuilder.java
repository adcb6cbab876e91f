package app.layout3;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeList;

/**
 * Prepares the graph of an embedding for planarization and completes the embedding afterwards:
 * {@link #build} hides the self-loops, which the planarization stages cannot handle, and
 * {@link #commit} puts each back with its twin right behind the first out arc of its node, so
 * that the loop bounds a face of its own.
 */
public class EmbeddingBuilder {
    private final OrthogonalEmbedding embedding;
    private final NodeList loops = new NodeList();

    public EmbeddingBuilder(OrthogonalEmbedding embedding) {
        this.embedding = embedding;
    }

    public void build() {
        Graph graph = embedding.getGraph();
        loops.clear();
        for (ArcIterator c = graph.arcs(); c.hasCurrent(); c.next())
            if (c.getNode().isLoop())
                loops.add(c.getNode());
        for (ArcIterator c = loops.listCursor(); c.hasCurrent(); c.next())
            graph.hideEdge(c.getNode());
    }

    /**
     * Same as {@link #commit()}.
     */
    public void finish() {
        commit();
    }

    public void commit() {
        Graph graph = embedding.getGraph();
        for (ArcIterator c = loops.listCursor(); c.hasCurrent(); c.next()) {
            Arc loop = c.getNode();
            Node node = loop.getSource();
            Arc first = node.getFirstOut();
            graph.restoreEdge(loop);
            Arc twin = embedding.getReverseEdge(loop);
            NodeList order = new NodeList();
            for (Arc a = node.getFirstOut(); a != null; a = a.getNextOut()) {
                if (a == loop || a == twin)
                    continue;
                order.add(a);
                if (a == first) {
                    order.add(loop);
                    order.add(twin);
                }
            }
            if (first == null) {
                order.add(loop);
                order.add(twin);
            }
            OrderComparator comparator = new OrderComparator();
            comparator.setOrder(order);
            node.sortOut(comparator);
        }
        loops.clear();
    }
}
