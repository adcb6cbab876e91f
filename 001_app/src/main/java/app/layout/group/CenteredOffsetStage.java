/*
 * Rotates all nodes about a center using an AxisLayouter in mode 2, with offset as the rotation
 * angle. The center is the one set through setCenter or, when unset, the center of the current
 * node bounding box. Nodes are shifted so that the center sits at the origin, rotated, and then
 * shifted back by the same amount.
 */
package app.layout.group;

import java.awt.geom.Rectangle2D;

import app.geom.Distance;
import app.geom.Geometry;
import app.layout2.LayoutGraph;
import app.layout2.LayoutUtil;
import app.layout.align.AxisLayouter;

class CenteredOffsetStage extends LayoutBase {

    private final AxisLayouter centerLayouter = new AxisLayouter();

    /**
     * Converted with Geometry.toDegrees before use, so callers supply radians.
     */
    private double offset;

    /**
     * A null value means the bounding-box center is used, recomputed on each applyLayout.
     */
    private Distance center;

    /**
     * Returns the offset.
     * 
     * @return double
     */
    public double getOffset() {
        return offset;
    }

    /**
     * Sets the offset.
     * 
     * @param offset The offset to set
     */
    public void setOffset(double offset) {
        this.offset = offset;
    }

    /**
     * Returns the center.
     * 
     * @return Distance
     */
    public Distance getCenter() {
        return center;
    }

    /**
     * Sets the center.
     * 
     * @param center The center to set
     */
    public void setCenter(Distance center) {
        this.center = center;
    }

    protected void applyLayout(LayoutGraph graph) {
        Distance c1 = center == null ? currentCenter(graph) : center;
        // A center at the origin needs no shift, so both translations are skipped.
        if (c1.x != 0 || c1.y != 0) {
            LayoutUtil.translate(graph, graph.nodeCursor(), -c1.x, -c1.y);
        }
        centerLayouter.setMode(2);
        centerLayouter.setRotation(Geometry.toDegrees(offset));
        centerLayouter.doLayout(graph);
        if (c1.x != 0 || c1.y != 0) {
            LayoutUtil.translate(graph, graph.nodeCursor(), c1.x, c1.y);
        }
    }

    private static Distance currentCenter(LayoutGraph graph) {
        Rectangle2D bounds = LayoutUtil.boundsOf(graph, graph.nodeCursor());
        return new Distance(bounds.getCenterX(), bounds.getCenterY());
    }
}
