package app.layout.organic;

import java.awt.Rectangle;

import app.geom.Rect;
import app.geom.SweepHandler;

/**
 * A node's box as the overlap removal sweeps over it to find the boxes it overlaps.
 */
class Context implements SweepHandler {
    final Rectangle box;

    Context(Rectangle box) {
        this.box = box;
    }

    public Rect getBounds() {
        return new Rect(box.x, box.y, box.width, box.height);
    }
}
