/*
 * Sets the graphics color and stroke for a node and then hands the drawing to the subclass's
 * paintBpmn; paint and paintOverlay differ only in the overlay flag they pass. The subclass's
 * getPainter may supply a NodeStyle. Without one, the shape's line color and line type are used.
 * With one, the style's fill color and border stroke are used, each falling back to its selected
 * variant. getBpmnInfo builds a Routes value for an item on first use and caches it as an
 * attribute on that item.
 */
package app.layout;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

import app.geom.DoubleInsets;
import app.overlay.ConnectionEnd;
import app.overlay.SizedComponent;
import app.overlay.Viewport;

/**
 * Abstract base class for BPMN shape painters.
 */
abstract class AbstractBpmnPainter implements Viewport {

    /**
     * Attribute key under which getBpmnInfo stores each item's Routes.
     */
    private static final String BPMN_INFO_KEY =
            "y.view.tabular.TableNodePainter.AbstractBpmnPainter.BPMN_INFO";

    /**
     * Paints the item in normal mode.
     *
     * @param v the item to paint.
     * @param g the graphics context in which to paint.
     */
    public void paint(ConnectionEnd v, Graphics2D g) {
        paintWithStyle(v, g, false);
    }

    /**
     * Paints the item in overlay mode.
     */
    public void paintOverlay(ConnectionEnd v, Graphics2D g) {
        paintWithStyle(v, g, true);
    }

    private void paintWithStyle(ConnectionEnd v, Graphics2D g, boolean overlay) {
        Color strokeColor = null;
        Stroke stroke = null;

        ClusterShape tn = TableModel.getShape(v);
        NodeStyle nodePainter = getPainter(v);
        if (nodePainter == null) {
            strokeColor = tn.getLineColor();

            stroke = tn.getLineType();
        } else {
            strokeColor = nodePainter.getFillColor(tn);

            stroke = nodePainter.getBorderStroke(tn);

            if (strokeColor == null) {
                strokeColor = nodePainter.getSelectedFillColor(tn);
            }
            if (stroke == null) {
                stroke = nodePainter.getSelectedBorderStroke(tn);
            }
        }

        // Nothing is painted when either value is still null, because paintBpmn draws with
        // whatever color and stroke g holds at that point.
        if (strokeColor == null || stroke == null) {
            return;
        }

        g.setColor(strokeColor);
        g.setStroke(stroke);
        paintBpmn(v, g, overlay);
    }

    abstract void paintBpmn(ConnectionEnd node, Graphics2D g, boolean overlay);

    abstract NodeStyle getPainter(ConnectionEnd model);

    /**
     * A cached value is returned as stored, so later changes to the shape's geometry are not
     * picked up. Example: x 10, width 100 and a right inset of 20 give a first argument of 90. The
     * model must be a SizedComponent, or the cast fails.
     */
    static Routes getBpmnInfo(ConnectionEnd model) {
        Routes info =
                (Routes) ((SizedComponent) model).getAttribute(BPMN_INFO_KEY);
        if (info == null) {
            ClusterShape n = TableModel.getShape(model);
            DoubleInsets insets = n.getHierarchy().getInsets();
            info =
                    new Routes(n.getX() + n.getWidth() - insets.right, n.getY(),
                            n.getY() + n.getHeight(), insets.right, insets.top);
            ((SizedComponent) model).setAttribute(BPMN_INFO_KEY, info);
        }
        return info;
    }

}
