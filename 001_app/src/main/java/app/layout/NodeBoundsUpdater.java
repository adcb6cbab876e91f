/*
 * Grows a shared bounding rectangle to cover an item, then hands the same rectangle to each of the
 * item's children and labels to grow further. Cluster shapes count as at least their minimum width
 * and height.
 */
package app.layout;

import java.awt.geom.Rectangle2D;

import app.overlay.ConnectionEnd;
import app.overlay.Selection;

class NodeBoundsUpdater implements Selection {

    public void expandBounds(ConnectionEnd item, Rectangle2D boundingBox) {
        double x = item.getX();
        double y = item.getY();
        double width = item.getWidth();
        double height = item.getHeight();

        if (item instanceof ClusterShape) {
            ClusterShape shape = (ClusterShape) item;
            double minWidth = ClusterShape.minWidthOf(shape);
            if (width < minWidth) {
                width = minWidth;
            }
            double minHeight = ClusterShape.minHeightOf(shape);
            if (height < minHeight) {
                height = minHeight;
            }
        }

        // A rectangle without both a positive width and height counts as empty and takes the
        // item's frame instead of merging; example: box (0, 0, 10, 10) and item (5, 5, 20, 3) with
        // minimum height 8 give (0, 0, 25, 13).
        if (boundingBox.getWidth() > 0 && boundingBox.getHeight() > 0) {
            double x2 = x + width;
            double y2 = y + height;
            x = Math.min(x, boundingBox.getX());
            y = Math.min(y, boundingBox.getY());
            width = Math.max(x2, boundingBox.getMaxX()) - x;
            height = Math.max(y2, boundingBox.getMaxY()) - y;
        }
        boundingBox.setFrame(x, y, width, height);

        for (int i = 0, n = item.getChildCount(); i < n; i++) {
            item.getChild(i).expandBounds(boundingBox);
        }

        for (int i = 0, n = item.getLabelCount(); i < n; i++) {
            item.getLabel(i).expandBounds(boundingBox);
        }
    }

}
