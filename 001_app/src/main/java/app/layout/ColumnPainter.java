/*
 * Draws a table column's outline as one closed path, using the bounds for x and the Routes' top
 * and bottom for y. The first line directly under a HierarchyModel is a rectangle, pointed on the
 * right when hasArrow is set; other columns with an arrow also get a matching left notch.
 */
package app.layout;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import app.overlay.ConnectionEnd;

/**
 * Renderer for columns of a table. The first column of a top-level table
 * gets an arrow on its right side only; other columns with an arrow are
 * notched on the left and pointed on the right.
 * Should not be instantiated outside the scope of this package.
 */
final class ColumnPainter extends AbstractBpmnPainter {

    void paintBpmn(ConnectionEnd element, Graphics2D gfx, boolean shadowOnly) {
        Routes info = getBpmnInfo(element);

        Rectangle2D bounds = TableModel.getBounds(element);
        double x = bounds.getX();
        double right = x + bounds.getWidth();
        double y = info.top;
        double bottom = info.bottom;

        GeneralPath path = info.path;
        // The path is reused through Routes, so it is cleared before each outline.
        path.reset();
        path.moveTo((float) right, (float) bottom);
        path.lineTo((float) x, (float) bottom);

        if (isLeafColumn(element)) {
            path.lineTo((float) x, (float) y);
            path.lineTo((float) right, (float) y);
            if (info.hasArrow) {
                // With y=0, height=20, right=60 and arrowWidth=8 the tip lands at (68, 10).
                path.lineTo((float) (right + info.arrowWidth), (float) (y + info.height * 0.5));
                path.lineTo((float) right, (float) (y + info.height));
                path.closePath();
                gfx.draw(path);
                return;
            } else {
                path.closePath();
                gfx.draw(path);
                return;
            }
        }
        if (info.hasArrow) {
            double yMid = y + info.height * 0.5;
            double lower = y + info.height;

            // The left side runs up to y+height, in to x+arrowWidth at mid height, then up to the
            // top, so the notch mirrors the right point; closePath joins the last point back to
            // the bottom-right start.
            path.lineTo((float) x, (float) lower);
            path.lineTo((float) (x + info.arrowWidth), (float) yMid);
            path.lineTo((float) x, (float) y);
            path.lineTo((float) right, (float) y);
            path.lineTo((float) (right + info.arrowWidth), (float) yMid);
            path.lineTo((float) right, (float) lower);
        } else {
            path.lineTo((float) x, (float) y);
            path.lineTo((float) right, (float) y);
        }
        path.closePath();
        gfx.draw(path);
    }

    /**
     * The key follows the selection of the element's line, not of the element.
     */
    NodeStyle getPainter(ConnectionEnd item) {
        return TableModel.findStyle
                (item, TableModel.getLine(item).isSelected()
                        ? "y.view.tabular.TableNodePainter.COLUMN_SELECTION_STYLE"
                        : "y.view.tabular.TableNodePainter.COLUMN_STYLE");
    }

    private static boolean isLeafColumn(ConnectionEnd node) {
        NodeGeometryModel model = TableModel.getLine(node);
        return model.getContainer() instanceof HierarchyModel && model.getIndex() == 0;
    }
}
