/*
 * Moves the subtree sideways so the midpoint of its x range lands on the center of the box
 * getBounds returns for results; y stays unchanged.
 */
package app.layout.tree;

import java.awt.geom.Rectangle2D;
import java.util.List;

class CenterAligner extends PlacementStrategy {
    protected void place(SubtreeResult subtree, List results, Rectangle2D pRect, double sibBorder) {
        Rectangle2D bRect = getBounds(results);
        Rectangle2D sb = subtree.getBounds();
        double w2 = (sb.getMinX() + sb.getMaxX()) * 0.5;
        subtree.move(-w2 + bRect.getCenterX(), 0);
    }
}
