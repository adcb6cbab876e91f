/*
 * Draws a table's outer outline as a closed path in the shared Routes path: a rectangle from the
 * bounds' left edge between the Routes' top and bottom, pointed on the right when hasArrow is set.
 * getPainter picks the table style by the element's own selection.
 */
package app.layout;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import app.overlay.ConnectionEnd;

/**
 * Painter for the outline of a table.
 */
final class SidePainter extends AbstractBpmnPainter {

    void paintBpmn(ConnectionEnd node, Graphics2D gfx, boolean shadowOnly) {
        Routes info = getBpmnInfo(node);

        Rectangle2D bounds = TableModel.getBounds(node);
        double x = bounds.getX();
        // The arrow is kept inside the bounds: with x=0, width 100 and arrowWidth 8 the body ends
        // at 92 and the tip reaches 100.
        double right = x + bounds.getWidth() - (info.hasArrow ? info.arrowWidth : 0);
        double y = info.top;
        double bottom = info.bottom;

        GeneralPath path = info.path;
        path.reset();
        path.moveTo((float) right, (float) bottom);
        path.lineTo((float) x, (float) bottom);
        path.lineTo((float) x, (float) y);
        path.lineTo((float) right, (float) y);
        if (info.hasArrow) {
            path.lineTo((float) (right + info.arrowWidth), (float) (y + info.height * 0.5));
            path.lineTo((float) right, (float) (y + info.height));
        }
        path.closePath();
        gfx.draw(path);
    }

    NodeStyle getPainter(ConnectionEnd element) {
        return TableModel.findStyle
                (element, element.isSelected()
                        ? "y.view.tabular.TableNodePainter.TABLE_SELECTION_STYLE"
                        : "y.view.tabular.TableNodePainter.TABLE_STYLE");
    }
}
