package app.graph.route;

import app.layout2.Side;
import collections.priority.IndexedEntry;

/**
 * A node of the path search: the partition cell it lies in, the candidate line it was reached on,
 * the piece of the path in its cell and the direction the path leaves it in; while it waits in
 * the search's frontier, its heap entry there.
 */
abstract class RouteNode {
    /** Its entry in the frontier's heap, null when it is not queued. */
    IndexedEntry heapEntry;

    private boolean queued;

    /** The span the distance penalty inferred for this node from its predecessors (DistancePenalty caches it). */
    private CandidatePoint span;

    abstract EdgeData getBox();

    abstract CandidatePoint getPoint();

    abstract EdgeSegment getSegment();

    /** The node the search reached this one from; null for a node at the path's start. */
    abstract RouteNode getAnchor();

    /** Whether the node lies in one of the path's target cells, where the path ends. */
    abstract boolean isTerminal();

    /** Whether the node is fixed: its cell is one the path must keep. */
    abstract boolean isFixed();

    /** The direction the path leaves this node in. */
    abstract Side getSide();

    CandidatePoint getSpan() {
        return span;
    }

    void setSpan(CandidatePoint span) {
        this.span = span;
    }

    void setQueued(boolean queued) {
        this.queued = queued;
    }
}
