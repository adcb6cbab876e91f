package mirira;

import app.geom.Interval2;
import app.geom.Rect;
import app.layout2.Side;

/**
 * Something with a box that bounds the free space on one side (EdgeGeometry.computeSideBound):
 * it takes its part in a side bound itself.
 */
interface SideEntry {
    Rect getBounds();

    /**
     * Adds this entry's box to the bound of the side.
     */
    void applyTo(Interval2 bound, Side side);
}
