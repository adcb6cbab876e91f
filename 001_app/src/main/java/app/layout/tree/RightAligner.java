/*
 * Moves the subtree so its right edge sits sibBorder left of the results' box: box minX 0 and
 * sibBorder 5 put maxX at -5.
 */
package app.layout.tree;

import java.awt.geom.Rectangle2D;
import java.util.List;

class RightAligner extends PlacementStrategy {
    protected void place(SubtreeResult subtree, List results, Rectangle2D pRect, double sibBorder) {
        Rectangle2D sb = subtree.getBounds();
        Rectangle2D bRect = getBounds(results);
        double shift = -sb.getMinX() + bRect.getMinX() - sb.getWidth() - sibBorder;
        subtree.move(shift, 0);
    }
}
