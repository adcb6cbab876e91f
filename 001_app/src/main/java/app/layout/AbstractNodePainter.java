/*
 * Paints a node's decoration in two passes: a frame in the inset margin, then a selection layer
 * over the area inside it. Subclasses supply the insets and style for each item, and the
 * constructor flag makes both passes stroke outlines instead of filling areas. The rectangle from
 * TableModel.getBounds is reused as scratch space.
 */
package app.layout;

import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

import app.geom.DoubleInsets;
import app.overlay.ConnectionEnd;
import app.overlay.PainterBase;

abstract class AbstractNodePainter extends PainterBase {

    private final boolean drawOutline;

    AbstractNodePainter(boolean drawOutline) {
        this.drawOutline = drawOutline;
    }

    protected void paintNode(ConnectionEnd item, Graphics2D graphics, boolean filled) {
        Rectangle2D bounds = TableModel.getBounds(item);
        double x = bounds.getX();
        double y = bounds.getY();
        double width = bounds.getWidth();
        double height = bounds.getHeight();
        ClusterShape shape = TableModel.getShape(item);
        NodeStyle style = getStyle(item);
        DoubleInsets insets = getInsets(item);
        
        if (insets.top > 0 || insets.left > 0 || insets.bottom > 0 || insets.right > 0) {
            // The rectangle is shrunk to the inset area only when one of these style parts exists;
            // with none of them, the selection pass still covers the full bounds despite the
            // insets.
            if (style.getBorderColor(shape) != null || (style.getBorderStroke(shape) != null && style.getFillColor(shape) != null)) {
                double xx = x + insets.left;
                double yy = y + insets.top;
                // Example: bounds (0, 0, 100, 50) with insets of 5 on every side give an inner
                // rectangle (5, 5, 90, 40).
                double ww = width - insets.left - insets.right;
                double hh = height - insets.top - insets.bottom;

                if (drawOutline) {
                    if (style.getBorderStroke(shape) != null && style.getFillColor(shape) != null) {
                        bounds.setFrame(x, y, width, height);
                        graphics.setStroke(style.getBorderStroke(shape));
                        graphics.setColor(style.getFillColor(shape));
                        graphics.draw(bounds);
                    }
                } else {
                    if (style.getBorderColor(shape) != null) {
                        // The frame is the outer area minus the inner one; with the example
                        // numbers it covers 5000 - 3600 = 1400 square units.
                        Area area = new Area(bounds);
                        bounds.setFrame(xx, yy, ww, hh);
                        area.subtract(new Area(bounds));
                        graphics.setColor(style.getBorderColor(shape));
                        graphics.fill(area);
                    }
                }
                // From here on the selection pass works on the inner rectangle.
                bounds.setFrame(xx, yy, ww, hh);
            }
        }

        if (drawOutline) {
            if (style.getSelectedBorderStroke(shape) != null && style.getSelectedFillColor(shape) != null) {
                graphics.setStroke(style.getSelectedBorderStroke(shape));
                graphics.setColor(style.getSelectedFillColor(shape));
                graphics.draw(bounds);
            }
        } else {
            if (style.getSelectedBorderColor(shape) != null) {
                graphics.setColor(style.getSelectedBorderColor(shape));
                graphics.fill(bounds);
            }
        }
    }

    /**
     * Inset margins of the item; with no positive side the frame pass is skipped.
     */
    abstract DoubleInsets getInsets(ConnectionEnd item);

    abstract NodeStyle getStyle(ConnectionEnd item);

}
