package matching.search;

import java.util.Iterator;

import app.graph.EdgeList;

/**
 * A vertex of the search: a tree node or a blossom. On the boundary of the part searched so far
 * it has two neighbour edges, one on each side (0 and 1), and it keeps the state of the edges it
 * stands for.
 */
abstract class Vertex {
    /**
     * The edges this vertex stands for, with their sides.
     */
    State state = new State();
    private final Edge[] links = new Edge[2];

    abstract TreeNode createEdge();

    abstract int sideCount();

    abstract String nodeName();

    /**
     * A vertex is terminal once another one stands for it.
     */
    boolean isTerminal() {
        return false;
    }

    State getState() {
        return state;
    }

    /**
     * The neighbour edge on the given side.
     */
    Edge neighbor(int side) {
        return links[side];
    }

    Edge firstNeighbor() {
        return links[0];
    }

    /**
     * The neighbour edge on the other side than the given one.
     */
    Edge neighborAfter(Edge edge) {
        return links[0] == edge ? links[1] : links[0];
    }

    /**
     * The side the edge is linked on; the given side when it is linked on both or on neither.
     */
    int edgeSide(Edge edge, int side) {
        if (links[0] == edge && links[1] != edge)
            return 0;
        if (links[1] == edge && links[0] != edge)
            return 1;
        return side;
    }

    /**
     * Links the edge on side 0.
     */
    void getLink(Edge edge) {
        links[0] = edge;
    }

    /**
     * Links the edge on side 1.
     */
    void getLinkTo(Edge edge) {
        links[1] = edge;
    }

    void setLink(int side, Edge edge) {
        links[side] = edge;
    }

    /**
     * The edge that continues the boundary beyond this vertex: the one on side 0, else on side 1.
     */
    Edge traverseFace() {
        return links[0] != null ? links[0] : links[1];
    }

    /**
     * The edges a vertex stands for, each with a sign (+1 or -1); states add up and cancel.
     */
    static class State {
        private final java.util.Map signs = new java.util.LinkedHashMap();

        void add(State other) {
            for (Iterator i = other.signs.keySet().iterator(); i.hasNext(); ) {
                Object e = i.next();
                put(e, (Integer) other.signs.get(e));
            }
        }

        void remove(State other) {
            for (Iterator i = other.signs.keySet().iterator(); i.hasNext(); ) {
                Object e = i.next();
                put(e, -(Integer) other.signs.get(e));
            }
        }

        void addEdges(EdgeList edges) {
            for (Iterator i = edges.iterator(); i.hasNext(); )
                put(i.next(), 1);
        }

        void removeEdges(EdgeList edges) {
            for (Iterator i = edges.iterator(); i.hasNext(); )
                put(i.next(), -1);
        }

        private void put(Object edge, int sign) {
            int s = (signs.containsKey(edge) ? (Integer) signs.get(edge) : 0) + sign;
            if (s == 0)
                signs.remove(edge);
            else
                signs.put(edge, s);
        }

        void reset() {
            signs.clear();
        }

        int size() {
            return signs.size();
        }

        public String toString() {
            return signs.toString();
        }
    }
}
