package app.partition;

import app.graph.Node;

/**
 * A distance between two nodes of a graph, as a partitioning measures it.
 */
public interface Metric {
    double distance(Node n1, Node n2);
}
