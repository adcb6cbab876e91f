/*
 * Produces items from a graph's arcs one arc at a time. fill keeps taking arcs from the cursor
 * until at least one item exists or no arcs are left.
 */
package app.overlay;

import app.graph.Arc;
import app.graph.ArcIterator;

final class ArcCollector extends ItemCollector {
    private final boolean reversed;
    private final ArcIterator cursor;

    ArcCollector(EditableValue ev, int aThreshold, boolean reversed) {
        super(ev, aThreshold);
        this.cursor = ev.getArcIterator();
        this.reversed = reversed;
        // When not reversed, traversal starts at the last arc and walks backwards.
        if (!reversed) {
            this.cursor.seekLast();
        }
    }

    void fill() {
        while (this.items.isEmpty() && this.cursor.hasCurrent()) {
            Arc curr = this.cursor.getNode();
            if (this.reversed) {
                this.cursor.next();
                addNodeParts(curr);
            } else {
                this.cursor.previous();
                addNodeReversed(curr);
            }
        }
    }
}
