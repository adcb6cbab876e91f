/*
 * Pairs a graph node with its rectangle as an Entry; both are set once in the constructor and only
 * read afterwards.
 */
package graph.layout.labels;

import app.graph.Node;
import graph.geom.Entry;
import app.geom.Rect;

class VertexEntry implements Entry {

    private Node vertex;
    private Rect shape;

    VertexEntry(Node vertex, Rect shape) {
        this.vertex = vertex;
        this.shape = shape;
    }

    public Node getVertex() {
        return vertex;
    }

    public Rect getShape() {
        return shape;
    }
}
