package app.graph.route;

import app.layout2.Side;

/**
 * A node of the path search: the partition cell it lies in, the candidate line it was reached on,
 * the piece of the path in its cell and the direction the path leaves it in.
 */
interface RouteNode {
    EdgeData getBox();

    CandidatePoint getPoint();

    EdgeSegment getSegment();

    /** The direction the path leaves this node in. */
    Side getSide();
}
