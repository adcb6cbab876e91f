package app.graph.route;

import app.graph.EdgeList;

/**
 * The piece of an edge's path inside one partition cell: the cell, whose search takes the piece's
 * route edges (SegmentSearch.addEntry), and those route edges.
 */
interface EdgeSegment {
    EdgeData getLayer();

    EdgeList getEdgeList();
}
