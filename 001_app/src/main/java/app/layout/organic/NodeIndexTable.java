package app.layout.organic;

import app.graph.Node;

/**
 * Holds a count, a node array and two index arrays.
 */
final class NodeIndexTable
{
    /**
     * The arrays are meant to be read together with count.
     */
    int count;
    Node[] nodes;
    int[] indices;
    int[] order;
}
