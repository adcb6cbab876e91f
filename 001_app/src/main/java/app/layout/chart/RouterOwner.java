package app.layout.chart;

import app.graph.Attributes;

/**
 * The router a {@link SideSequence} orders a node's sides for: the arcs it leaves alone (marked
 * true).
 */
class RouterOwner {
    private final Attributes skipped;

    RouterOwner(Attributes skipped) {
        this.skipped = skipped;
    }

    static Attributes attributesOf(RouterOwner owner) {
        return owner.skipped;
    }
}
