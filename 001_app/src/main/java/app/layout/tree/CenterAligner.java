package app.layout.tree;

import java.awt.geom.Rectangle2D;
import java.util.List;

class CenterAligner extends PlacementStrategy {
    protected void align(SubtreeResult subtree, List results, Rectangle2D pRect, double sibBorder) {
        Rectangle2D bRect = getBounds(results);
        Box sb = subtree.getBox();
        // This is the box center; the shift puts it on the center of the children's bounds.
        double w2 = (sb.getLeft() + sb.getRight()) * 0.5;
        subtree.shiftBy(-w2 + bRect.getCenterX());
    }
}
