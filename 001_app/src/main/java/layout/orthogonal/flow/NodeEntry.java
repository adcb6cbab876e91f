/*
 * Pairs an arc with a side flag fixed at construction and a mutable double value that stays 0.0
 * until setValue is called.
 */
package layout.orthogonal.flow;

import app.graph.Arc;

class NodeEntry {
    private final Arc node;
    private final boolean leftSide;
    private double value;

    NodeEntry(Arc node, boolean leftSide) {
        this.node = node;
        this.leftSide = leftSide;
    }

    public Arc getNode() {
        return node;
    }

    public boolean isLeftSide() {
        return leftSide;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
