/*
 * Paints and measures the snap targets of a router. When the router's snap list exists and the
 * router is enabled, each DistanceSnap yields a target for the router's origin plus its offset.
 * paint draws every target in the router's color, and getBounds merges their bounds.
 */
package app.overlay;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import app.geom.Distance;
import app.geom.Geometry;

class WrappedPainter implements Paintable {

    /*synthetic*/
    private final RouterBase router;

    WrappedPainter(RouterBase routerBase) {
        this.router = routerBase;
    }

    public void paint(Graphics2D g) {
        boolean debug = ConnectionEnd.DEBUG;
        // The color is set before the checks, so it stays on the Graphics2D even when nothing is
        // painted.
        g.setColor(RouterBase.getColor(this.router));
        if (RouterBase.getSnaps(this.router) != null && RouterBase.isEnabled(this.router)) {
            // Example: origin (10, 20) with offsets (3, -4) gives the point (13, 16).
            Distance origin = new Distance((RouterBase.getOrigin(this.router).x + RouterBase.getOffsetX(this.router)), (RouterBase.getOrigin(this.router).y + RouterBase.getOffsetY(this.router)));
            int index = 0;

            do {
                if (index >= RouterBase.getSnaps(this.router).size()) {
                    return;
                }

                ((DistanceSnap) RouterBase.getSnaps(this.router).get(index)).getTarget(this.router, origin).paint(g);
                ++index;
            } while (!debug);

        }
    }

    public Rectangle getBounds() {
        boolean debug = ConnectionEnd.DEBUG;
        Rectangle result;
        // A width and height of -1 mark an empty rectangle. That is the result when the list is
        // null or empty, or when the router is disabled.
        result = new Rectangle(0, 0, (-1), (-1));
        if (RouterBase.getSnaps(this.router) != null && RouterBase.isEnabled(this.router)) {
            Distance origin = new Distance((RouterBase.getOrigin(this.router).x + RouterBase.getOffsetX(this.router)), (RouterBase.getOrigin(this.router).y + RouterBase.getOffsetY(this.router)));
            int index = 0;

            do {
                if (index >= RouterBase.getSnaps(this.router).size()) {
                    break;
                }

                Rectangle bounds;
                bounds = ((DistanceSnap) RouterBase.getSnaps(this.router).get(index)).getTarget(this.router, origin).getBounds();

                if (debug) {
                    result = bounds;
                    break;
                }

                Geometry.union(bounds, result, result);
                ++index;
            } while (!debug);

        }

        return result;
    }

}
