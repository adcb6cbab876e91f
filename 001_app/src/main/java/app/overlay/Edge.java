/*
 * A list whose first element is read as a Bend and which hands out a StyleCommand over itself.
 */
package app.overlay;

import app.graph.EdgeList;

public class Edge extends EdgeList {
    public Edge() {
    }

    public Edge(NodeEdgeIterator cursor) {
        super(cursor);
    }

    public Bend getNodeSelection() {
        return (Bend) first();
    }

    public NodeEdgeIterator createPathMode() {
        return new StyleCommand(this);
    }
}
