package app.layout;

import java.awt.geom.GeneralPath;

/**
 * What the BPMN painters draw a table node's shapes from: the inner right edge, the top and bottom
 * of the table, and the arrow at the right, as wide as the table's right inset and as high as its
 * top inset. The path is reused for each shape drawn.
 */
final class Routes {
    final double right;
    final double top;
    final double bottom;
    final double arrowWidth;
    final double height;
    final boolean hasArrow;
    final GeneralPath path = new GeneralPath();

    Routes(double right, double top, double bottom, double arrowWidth, double height) {
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.arrowWidth = arrowWidth;
        this.height = height;
        this.hasArrow = arrowWidth > 0 && height > 0;
    }
}
