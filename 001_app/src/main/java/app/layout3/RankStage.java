package app.layout3;

import java.util.Comparator;

import app.graph.Bundle;
import app.graph.Graph;

/**
 * Numbers the nodes of a graph from 1 (the ranks of an upward drawing: an edge that has to point
 * upwards runs from a lower to a higher rank).
 */
public interface RankStage {
    void setGraph(Graph graph);

    /**
     * The order of nodes that breaks ties (null for the graph's order).
     */
    void setOrder(Comparator order);

    /**
     * Fills the ranks (by node index) and returns the nodes sorted by rank.
     */
    Bundle assignRanks(int[] rank);
}
