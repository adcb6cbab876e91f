package app.layout;

import java.awt.geom.Rectangle2D;
import java.util.List;

import app.geom.DoubleInsets;
import app.graph.Bundle;

/**
 * A column of a table node: its width is its size, and its children are nested columns laid out
 * left to right inside its padding. It spans the height of its container's area.
 */
final class ColumnSegment extends TableSegment implements NodeGeometryModel {
    private int level;
    private boolean folded;
    private double weight;
    private double offset;

    ColumnSegment(double width, double minimumWidth, DoubleInsets insets) {
        super(width, minimumWidth, insets);
    }

    private ColumnSegment(ColumnSegment original) {
        super(original);
        level = original.level;
        folded = original.folded;
        weight = original.weight;
        offset = original.offset;
    }

    TableSegment copyInto(Object container) {
        return new ColumnSegment(this).copyChildren(this, container);
    }

    double measureContent(DoubleInsets insets) {
        return insets.left + insets.right + sizeOf(children);
    }

    public Rectangle2D getBoundingBox() {
        Rectangle2D area = containerArea();
        return new Rectangle2D.Double(area.getX() + offsetInContainer(), area.getY(), getSize(), area.getHeight());
    }

    public int getIndex() {
        return index();
    }

    public double getWidth() {
        return getSize();
    }

    public void setMinimumWidth(double width) {
        setMinimum(width);
    }

    public LineContainer getContainer() {
        return (LineContainer) parent;
    }

    /**
     * Moves the column to the end of the given container.
     */
    public void setContainer(LineContainer container) {
        insertInto(container, -1);
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Removes the nested columns.
     */
    public void clear() {
        children.clear();
        ClusterShape.notifyChanged(getOwner());
    }

    public Bundle getBundle() {
        return getOwner().table().nodesIn(this);
    }

    public boolean isFolded() {
        return folded;
    }

    public void setFolded(boolean folded) {
        this.folded = folded;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getWeight() {
        return weight;
    }

    public void setOffset(double offset) {
        this.offset = offset;
    }

    public double getOffset() {
        return offset;
    }

    public NodeGeometryModel getFirstLine() {
        return (NodeGeometryModel) find(children, 0);
    }

    public NodeGeometryModel getLineAt(int index) {
        return (NodeGeometryModel) children.get(index);
    }

    public NodeGeometryModel findLine(int index) {
        return (NodeGeometryModel) find(children, index);
    }

    public int getLineCount() {
        return children.size();
    }

    public List getLines() {
        return childrenView;
    }
}
