package app.layout;

import java.awt.geom.Rectangle2D;
import java.util.List;

import app.geom.DoubleInsets;
import app.graph.Bundle;

/**
 * A row of a table node: its height is its size, and its children are nested rows laid out top to
 * bottom inside its padding. It spans the width of its container's area.
 */
final class RowSegment extends TableSegment implements GroupNode {

    RowSegment(double height, double minimumHeight, DoubleInsets insets) {
        super(height, minimumHeight, insets);
    }

    private RowSegment(RowSegment original) {
        super(original);
    }

    TableSegment copyInto(Object container) {
        return new RowSegment(this).copyChildren(this, container);
    }

    double measureContent(DoubleInsets insets) {
        return insets.top + insets.bottom + sizeOf(children);
    }

    public Rectangle2D getBoundingBox() {
        Rectangle2D area = containerArea();
        return new Rectangle2D.Double(area.getX(), area.getY() + offsetInContainer(), area.getWidth(), getSize());
    }

    public BpmnContainer getParent() {
        return (BpmnContainer) parent;
    }

    /**
     * Moves the row to the end of the given container.
     */
    public void setParent(BpmnContainer container) {
        insertInto(container, -1);
    }

    public int getChildIndex() {
        return index();
    }

    public void setChildIndex(int index) {
        insertInto(parent, index);
    }

    public void revalidate() {
        ClusterShape.notifyChanged(getOwner());
    }

    public Bundle getKey() {
        return getOwner().table().nodesIn(this);
    }

    /**
     * A row's width, as its callers use it, is the least height it may have.
     */
    public void setWidth(double width) {
        setMinimum(width);
    }

    public double getWidth() {
        return getMinimum();
    }

    public void setHeight(double height) {
        setSize(height);
    }

    public double getHeight() {
        return getSize();
    }

    public int size() {
        return children.size();
    }

    public GroupNode getTailAt(int index) {
        return (GroupNode) children.get(index);
    }

    public GroupNode getHead() {
        return (GroupNode) find(children, 0);
    }

    public GroupNode getPortAt(int index) {
        return (GroupNode) find(children, index);
    }

    public List getItems() {
        return childrenView;
    }
}
