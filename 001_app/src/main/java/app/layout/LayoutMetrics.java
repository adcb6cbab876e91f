package app.layout;

import java.awt.geom.Rectangle2D;
import java.util.List;

import app.geom.DoubleInsets;
import app.graph.Node;
import app.overlay.EditableValue;

/**
 * How TreeLayout measures the rows (LeftLayoutMetrics, along y) or the columns (RightLayoutMetrics,
 * along x) of a table: the table node's extent along the axis, the leading and trailing parts of
 * insets along it and across it, the sizes of a row or column, and where a node of the table stands.
 */
abstract class LayoutMetrics {
    private final Rectangle2D bounds;
    private final Context context;

    LayoutMetrics(Rectangle2D bounds, Context context) {
        this.bounds = bounds;
        this.context = context;
    }

    abstract boolean isVertical();

    double getStart() {
        return isVertical() ? bounds.getMinY() : bounds.getMinX();
    }

    double getEnd() {
        return isVertical() ? bounds.getMaxY() : bounds.getMaxX();
    }

    /** The leaves measured. */
    List getNodes() {
        return context.leaves;
    }

    /** A leaf's offsets inside the rows or columns around it. */
    DoubleInsets getInsetsOf(Object node) {
        return (DoubleInsets) context.positions.get(node);
    }

    DoubleInsets createPosition(double leadingOffset, double trailingOffset) {
        return isVertical() ? new DoubleInsets(leadingOffset, 0, trailingOffset, 0) : new DoubleInsets(0, leadingOffset, 0, trailingOffset);
    }

    DoubleInsets getMarginsFor(Object node) {
        return ((TableSegment) node).getInsets();
    }

    double getLeading(DoubleInsets insets) {
        return isVertical() ? insets.top : insets.left;
    }

    double getTrailing(DoubleInsets insets) {
        return isVertical() ? insets.bottom : insets.right;
    }

    /** The leading part of the insets across the axis. */
    double getWidth(DoubleInsets insets) {
        return isVertical() ? insets.left : insets.top;
    }

    /** The trailing part of the insets across the axis. */
    double getHeight(DoubleInsets insets) {
        return isVertical() ? insets.right : insets.bottom;
    }

    /** The least size of a row or column. */
    double getSpan(Object node) {
        return ((TableSegment) node).getMinimum();
    }

    /** The size of a row or column. */
    double getOffset(Object node) {
        return ((TableSegment) node).getSize();
    }

    double getEdgeCoordinate(EditableValue graph, Node node) {
        return isVertical() ? graph.getRealizer(node).getCenterY() : graph.getRealizer(node).getCenterX();
    }

    int childCount(Object node) {
        return getChildren(node).size();
    }

    List getChildren(Object node) {
        return ((TableSegment) node).childrenView;
    }
}
