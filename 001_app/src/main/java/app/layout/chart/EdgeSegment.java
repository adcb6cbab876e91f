/*
 * Represents segment segmentIndex of an edge's routed path, positioned at the left of its route
 * bounds. The reachability checks read the edge's full point list from its LayoutGraph, in which
 * segment i runs from point i to point i + 1. They look at the x direction of the neighbouring
 * segments, and isCrossing combines the two answers.
 */
package app.layout.chart;

import app.geom.Distance;
import app.geom.SweepInput;
import app.graph.Arc;
import app.graph.EdgeList;
import app.layout2.LayoutGraph;

class EdgeSegment extends PositionedLabel
{
    private SweepInput route;
    private Arc edge;
    private boolean locked;
    private int segmentIndex;
    private final boolean startFlag, endFlag;

    public EdgeSegment(byte type, SweepInput route, Arc edge, boolean locked,
        int segmentIndex,
        boolean startFlag, boolean endFlag)
    {
        // The label's x is the left side of the route's bounds.
        super(type, route.getBounds().getX());
        this.route = route;
        this.edge = edge;
        this.locked = locked;
        this.segmentIndex = segmentIndex;
        this.startFlag = startFlag;
        this.endFlag = endFlag;
    }

    public SweepInput getRoute()
    {
        return route;
    }

    private boolean hasPreviousSegment()
    {
        return getSegmentIndex() > 0;
    }

    public boolean isReachableBackward()
    {
        // The cast requires the edge's graph to be a LayoutGraph.
        EdgeList list = ((LayoutGraph) getEdge().getGraph()).getEdgeFullPoints(edge);

        if (hasPreviousSegment())
        {
            Distance v1 = (Distance) list.cursorAt(getSegmentIndex() - 1).getCurrent();
            Distance v2 = (Distance) list.cursorAt(getSegmentIndex()).getCurrent();

            // True when the previous segment does not move left: point x values 0 then 4 give
            // true, and equal x, a vertical step, also gives true.
            return v1.getX() <= v2.getX();
        }

        // With no previous segment the answer comes from the following one; that call returns
        // directly because a following segment exists, so the two methods cannot recurse
        // endlessly.
        if (hasFollowingSegment())
            return isReachableForward();

        return true;
    }

    private boolean hasFollowingSegment()
    {
        EdgeList list = ((LayoutGraph) getEdge().getGraph()).getEdgeFullPoints(edge);

        // With n points there are n − 1 segments indexed 0 to n − 2, so a later one exists when
        // the index is below n − 2; with 4 points, index 1 has one after it.
        return getSegmentIndex() < list.size() - 2;
    }

    public boolean isReachableForward()
    {
        EdgeList list = ((LayoutGraph) getEdge().getGraph()).getEdgeFullPoints(edge);

        if (hasFollowingSegment())
        {
            Distance v1 = (Distance) list.cursorAt(getSegmentIndex() + 1).getCurrent();
            Distance v2 = (Distance) list.cursorAt(getSegmentIndex() + 2).getCurrent();

            // Strict test: the following segment must move left, and equal x gives false, unlike
            // the backward test.
            return v1.getX() > v2.getX();
        }

        if (hasPreviousSegment())
            return isReachableBackward();

        return true;
    }

    public boolean isCrossing()
    {
        // The first and last segments, including a lone segment, count as crossing.
        if (!hasPreviousSegment() || !hasFollowingSegment())
            return true;

        // A middle segment crosses when its neighbours disagree, e.g. the previous segment moves
        // right (true) while the next also moves right (false).
        return hasPreviousSegment() && hasFollowingSegment()
            && isReachableBackward() != isReachableForward();
    }

    public Arc getEdge()
    {
        return edge;
    }

    public boolean isLocked()
    {
        return locked;
    }

    public int getSegmentIndex()
    {
        return segmentIndex;
    }

    public String toString()
    {
        return "Edge: " + edge.getSource() + " -> " + edge.getTarget() + ", "
            + (isLocked() ? "locked" : "unlocked") + " segment " + getSegmentIndex()
            + ", " + route.toString();
    }

    public boolean isStart()
    {
        return startFlag;
    }

    public boolean isEnd()
    {
        return endFlag;
    }

    static Arc edgeOf(EdgeSegment segment)
    {
        return segment.edge;
    }

}
