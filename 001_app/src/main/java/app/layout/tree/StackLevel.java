/*
 * Gathers the nodes of one stack level and tracks how much room the level needs before and after
 * its reference position, keeping the largest need over all members. setGap should come before
 * addMember, since that position uses gap. getExtent adds the next level's before space, fetched
 * from the parent LayerList.
 */
package app.layout.tree;

import app.graph.Bundle;
import app.graph.Node;

class StackLevel {
    private LayerList parent;
    private int level;
    private Bundle members = new Bundle();
    private double before;
    private double after;
    private double size;
    private double gap;


    StackLevel(int level, LayerList parent) {
        this.parent = parent;
        this.level = level;
    }


    void addMember(Node n, SubtreeResult subtree, Matrix2D mapping) {
        members.add(n);
        DirectedExtent nl = new DirectedExtent(Matrix2D.getInverseOf(mapping), parent.getGraph().nodeBoxOf(n));
        // widen the level so that the subtree fits on both sides of the node's line
        double current = nl.getOriginY() + nl.getDeltaY() * gap;
        // The reference position is originY plus deltaY times gap in the unmapped frame; at 10
        // with a subtree spanning y 4 to 18, before becomes at least 6 and after at least 8.
        double neededBefore = current - subtree.getMinY();
        double neededAfter = subtree.getMaxY() - current;
        if (neededBefore > before)
            before = neededBefore;
        if (neededAfter > after)
            after = neededAfter;
    }


    /**
     * Works like the subtree overload, but takes the extent from the node's own shape and adds the
     * insets on each side.
     */
    void addMember(Node n, BaseTreeLayouter stacker, Matrix2D map, double insetBefore, double insetAfter) {
        members.add(n);
        NodePlacement nodeBounds = stacker.getNodeShape(n);
        SubtreeResult contentBounds = new SubtreeResult(map, nodeBounds);
        DirectedExtent nl = new DirectedExtent(Matrix2D.getInverseOf(map), parent.getGraph().nodeBoxOf(n));
        double current = nl.getOriginY() + nl.getDeltaY() * gap;
        double neededBefore = current - contentBounds.getMinY() + insetBefore;
        double neededAfter = contentBounds.getMaxY() - current + insetAfter;
        if (neededBefore > before)
            before = neededBefore;
        if (neededAfter > after)
            after = neededAfter;
    }


    public double getAfter() {
        return after;
    }


    public double getBefore() {
        return before;
    }


    public void setSize(double size) {
        this.size = size;
    }


    public double getSize() {
        return size;
    }


    public double getGap() {
        return gap;
    }


    /**
     * Space from this level to the next: after plus size plus the next level's before, as in 8 +
     * 20 + 6 = 34.
     */
    public double getExtent() {
        double nextBefore = nextLevel().getBefore();
        return getAfter() + size + nextBefore;
    }


    public void setGap(double gap) {
        this.gap = gap;
    }


    Bundle getMembers() {
        return members;
    }


    int getLevel() {
        return level;
    }


    LayerList getParent() {
        return parent;
    }


    StackLevel nextLevel() {
        return LayerList.layerOf(getParent(), level + 1);
    }
}
