/*
 * Shifts the subtree sideways so its horizontal center sits at x = 0; minX 10 and width 4 give a
 * shift of -12.
 */
package app.layout.tree;

import java.awt.geom.Rectangle2D;
import java.util.List;

class LeftAligner extends PlacementStrategy {
    protected void place(SubtreeResult subtree, List results, Rectangle2D pRect, double sibBorder) {
        Rectangle2D sb = subtree.getBounds();
        double shift = -sb.getMinX() - 0.5 * sb.getWidth();
        subtree.move(shift, 0);
    }
}
