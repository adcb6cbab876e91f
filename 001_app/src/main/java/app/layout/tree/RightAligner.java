package app.layout.tree;

import java.awt.geom.Rectangle2D;
import java.util.List;

class RightAligner extends PlacementStrategy {
    protected void align(SubtreeResult subtree, List results, Rectangle2D pRect, double sibBorder) {
        Box sb = subtree.getBox();
        Rectangle2D bRect = getBounds(results);
        // Puts the box's right edge sibBorder before the left edge of the children's bounds. For
        // example, minX 50 and border 5 put the right edge at 45.
        double shift = -sb.getLeft() + bRect.getMinX() - sb.getWidth() - sibBorder;
        subtree.shiftBy(shift);
    }
}
