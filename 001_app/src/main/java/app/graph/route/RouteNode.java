package app.graph.route;

/**
 * A node of the path search: the partition cell it lies in, the candidate line it was reached on
 * and the piece of the path in its cell.
 */
interface RouteNode {
    EdgeData getBox();

    CandidatePoint getPoint();

    EdgeSegment getSegment();
}
