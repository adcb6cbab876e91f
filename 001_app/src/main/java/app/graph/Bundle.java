/*
 * A Bundle is a list of graph nodes built on EdgeList, with Node-typed accessors and node cursors
 * added. The constructors fill it from a NodeIterator, a plain Iterator, a Node array or a single
 * node. The copy constructor walks the other bundle through a fresh NodeListCursor. The methods
 * nodes(), listCursor() and cursor() all return newCursor(), so every traversal gets its own
 * cursor.
 */
package app.graph;

import java.util.Iterator;

/**
 * Implements a list of Node objects.
 *
 * @see EdgeList
 */
public class Bundle extends EdgeList {

    public Bundle() {
    }

    public Bundle(NodeIterator nodes) {
        super(nodes);
    }

    public Bundle(NodeIterator nodes, Attributes attributes) {
        super(nodes, attributes);
    }

    // constructors
    public Bundle(Iterator iterator) {
        super(iterator);
    }

    public Bundle(Node[] nodes) {
        super();
        // Adds the elements in array order. A null array throws NullPointerException when its
        // length is read.
        for (int i = 0; i < nodes.length; i++)
            add(nodes[i]);
    }

    public Bundle(Node node) {
        add(node);
    }

    /**
     * Copy constructor
     */
    public Bundle(Bundle other) {
        this(other.newCursor());
    }

    /**
     * Each call returns a fresh cursor positioned by NodeListCursor over this bundle.
     */
    public NodeIterator newCursor() {
        return new NodeListCursor(this);
    }

    /**
     * Sorts the nodes by their index.
     */
    public void sort() {
        // Each comparison calls Node.getIndex, which first rebuilds the owning graph's indices if
        // that graph is marked dirty. Any element that is not a Node fails the cast.
        sort((a, b) -> Integer.compare(((Node) a).getIndex(), ((Node) b).getIndex()));
    }

    public NodeIterator nodes() {
        return newCursor();
    }

    public NodeIterator listCursor() {
        return newCursor();
    }

    public Node getHead() {
        return (Node) first();
    }

    public Node firstNode() {
        return (Node) first();
    }

    public Slot getFirstSlot() {
        return firstSlot();
    }

    public NodeIterator cursor() {
        return newCursor();
    }

    public Node getFirst() {
        return (Node) peekFirst();
    }

    public Node getLast() {
        return (Node) getTail();
    }

    public Node pollLast() {
        return (Node) removeLast();
    }

    public Node popNode() {
        return (Node) pop();
    }

    public Node[] toNodeArray() {
        // The target array is sized by size() before toArray is called.
        return (Node[]) toArray(new Node[size()]);
    }
}
