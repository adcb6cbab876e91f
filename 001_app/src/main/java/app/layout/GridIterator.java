package app.layout;

import java.util.Iterator;
import java.util.NoSuchElementException;

import app.overlay.ConnectionEnd;

/**
 * Iterates over the labels and then the ports of a node, each in reverse
 * index order. Removal is not supported.
 */
final class GridIterator implements Iterator {

    private final ConnectionEnd graph;
    private int row;
    private int column;

    GridIterator(ConnectionEnd graph) {
        this.graph = graph;
        row = graph.getLabelCount() - 1;
        column = graph.getPortCount() - 1;
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

    public boolean hasNext() {
        // Labels come first; ports start only after row drops to -1.
        return row > -1 || column > -1;
    }

    public Object next() {
        if (hasNext()) {
            // Post-decrement reads, then moves the cursor. With 2 labels and 1 port the order is
            // label 1, label 0, port 0.
            return row > -1 ? graph.getLabel(row--) : graph.getPort(column--);
        }
        throw new NoSuchElementException();
    }
}
