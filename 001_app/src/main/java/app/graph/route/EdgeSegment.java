package app.graph.route;

import app.graph.EdgeList;

/**
 * The piece of an edge's path inside one partition cell: the cell, whose search takes the piece's
 * route edges (SegmentSearch.addEntry), and those route edges.
 */
interface EdgeSegment {
    EdgeData getLayer();

    EdgeList getEdgeList();

    /**
     * The kind of the piece, 0 to 3 (the penalty stages read it; DistancePenalty counts the start side
     * twice for a first piece of kind 3).
     */
    byte getKind();
}
