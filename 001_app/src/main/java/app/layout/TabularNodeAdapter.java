/*
 * Implements LayoutMetrics over GroupNode objects, a fixed bounds rectangle and a Context. Node
 * accessors cast their argument to GroupNode, the bounds accessors read only the vertical extent,
 * and the collection lookups read the context's nodes and margins.
 */
package app.layout;

import java.awt.geom.Rectangle2D;
import java.util.Collection;

import app.graph.Node;
import app.overlay.EditableValue;
import app.geom.DoubleInsets;

final class TabularNodeAdapter implements LayoutMetrics {
    private final Rectangle2D bounds;
    private final Context source;

    TabularNodeAdapter(Rectangle2D bounds, Context graph) {
        this.bounds = bounds;
        this.source = graph;
    }

    public double getNodeX(Object node) {
        // The x of the interface maps to the node's height here; setNodeX writes the same value.
        return ((GroupNode) node).getHeight();
    }

    public void setNodeX(Object node, double y) {
        ((GroupNode) node).setHeight(y);
    }

    public double getNodeWidth(Object node) {
        return ((GroupNode) node).getWidth();
    }

    public DoubleInsets getNodeMargins(Object node) {
        return ((GroupNode) node).getInsets();
    }

    public int getNodeIndex(Object node) {
        return ((GroupNode) node).getChildIndex();
    }

    public Collection getNodeChildren(Object node) {
        return ((GroupNode) node).getChildren();
    }

    /**
     * The two given values fill the first and third constructor arguments; the other two are 0.
     */
    public DoubleInsets createMargins(double top, double right) {
        return new DoubleInsets(top, 0, right, 0);
    }

    public double getMarginTop(DoubleInsets margins) {
        return margins.top;
    }

    public double getMarginLeft(DoubleInsets margins) {
        return margins.left;
    }

    public double getMarginBottom(DoubleInsets margins) {
        return margins.bottom;
    }

    public double getMarginRight(DoubleInsets margins) {
        return margins.right;
    }

    public double getBoundsY() {
        return bounds.getY();
    }

    public double getBoundsMaxY() {
        return bounds.getMaxY();
    }

    /**
     * The size comes from the view, not from the bounds.
     */
    public double measureNode(EditableValue view, Node node) {
        return view.getNodeSize(node);
    }

    public Collection getAllNodes() {
        return source.nodes;
    }

    public DoubleInsets findNodeMargins(Object node) {
        return (DoubleInsets) source.margins.get(node);
    }
}
