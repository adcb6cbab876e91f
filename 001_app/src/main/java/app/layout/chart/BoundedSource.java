package app.layout.chart;

import app.graph.Node;
import app.geom.Rect;
import app.sweep.SweepHandler;
import app.sweep.SweepInput;

/**
 * Wraps a sweep input together with its limit, read once on creation, and a node.
 */
class BoundedSource implements SweepHandler {
    private final SweepInput source;
    private final double value;
    private final Node node;

    BoundedSource(SweepInput source, Node node) {
        this.source = source;
        // getValue keeps this first reading. hasNext and getItem ask the source on every call.
        this.value = source.getLimit();
        this.node = node;
    }

    double getValue() {
        return value;
    }

    Node getNode() {
        return node;
    }

    boolean hasNext() {
        return source.hasMore();
    }

    public Rect getItem() {
        return source.getRect();
    }
}
