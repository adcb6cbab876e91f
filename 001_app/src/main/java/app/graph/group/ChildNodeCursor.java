/*
 * Lists a node's children by walking the parent's incoming arcs, starting at getFirstIn. Each
 * arc's source is mapped through GraphContext.nodeMap to give the child. The only cursor state is
 * the current arc, and hasCurrent turns false once the arc chain ends.
 */
package app.graph.group;

import app.graph.Arc;
import app.graph.Node;
import app.graph.NodeIterator;

final class ChildNodeCursor implements NodeIterator {
    Node parent;
    Arc current;
    private final GraphContext graph;

    ChildNodeCursor(GraphContext graph, Node parent) {
        this.graph = graph;
        this.parent = parent;
        current = parent.getFirstIn();
    }

    public Object getCurrent() {
        return GraphContext.nodeMap(graph).get(current.getSource());
    }

    /**
     * Steps along the source chain. When that chain ends, it wraps back to the parent's first
     * incoming arc instead of leaving the cursor empty.
     */
    public void advanceWrap() {
        current = current.getNextSource();
        if (current == null) {
            current = parent.getFirstIn();
        }

    }

    public void previousWrap() {
        current = current.getNextTarget();
        if (current == null) {
            current = parent.getLastIn();
        }

    }

    public void next() {
        current = current.getNextSource();
    }

    public Node getFirst() {
        return (Node) GraphContext.nodeMap(graph).get(current.getSource());
    }

    public boolean hasCurrent() {
        return current != null;
    }

    public void previous() {
        current = current.getNextTarget();
    }

    /**
     * This is the parent's total in-degree, whatever the cursor's position.
     */
    public int getDegree() {
        return parent.getInDegree();
    }

    public void rewind() {
        current = parent.getFirstIn();
    }

    public void seekLast() {
        current = parent.getLastIn();
    }
}
