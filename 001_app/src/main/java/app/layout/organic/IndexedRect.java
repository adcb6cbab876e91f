package app.layout.organic;

import app.geom.Rect;
import app.geom.SweepHandler;

/**
 * A node's box with the node's index, for the sweep of EdgeLengthUpdater.
 */
class IndexedRect implements SweepHandler {
    final int index;
    Rect rect;

    IndexedRect(int index, Rect rect) {
        this.index = index;
        this.rect = rect;
    }

    public Rect getBounds() {
        return rect;
    }
}
