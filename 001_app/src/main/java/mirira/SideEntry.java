package mirira;

import app.geom.SideProfile;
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
    void applyTo(SideProfile bound, Side side);
}
