package app.layout.tree;

import app.graph.EdgeList;

/**
 * Internal class holding all information for each node.
 */
public class NodeInfo{

    /** Left and right margins of the information cell of this node. */
    public double
            leftMargin,
            rightMargin;
    public double
            contentWidth,
            initialWidth;
    /** The distance from the parent's center, in radial layouts ({@link RadialLayoutBase}). */
    public double radius;

    double offset;
    boolean visited = false;

    LayoutMapping parentRoute = null;

    TreeCell rootNode = null;
    double ancestorShift;
    double threadOffset;
    EdgeList subtreeSet;

    NodeInfo(final double width) {
        initialWidth = width;
        subtreeSet = new EdgeList();
    }

    /**
     * Total cell width is the content width plus both margins.
     */
    public double getTotalWidth() {
        return leftMargin + rightMargin + contentWidth;
    }

}
