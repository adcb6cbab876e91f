package app.layout.orthogonal.partition;

import app.graph.ArcIterator;
import app.graph.Node;
import app.graph.NodeList;

/**
 * What an upward ranking of a graph offers once it ran: the arcs it added to link consecutive
 * nodes, its source and target, and the free arcs it gave a direction.
 */
public interface HorizontalTreeNode {
    NodeList getReversedEdges();

    Node getSourceNode();

    Node getTargetNode();

    ArcIterator pendingIterator();
}
