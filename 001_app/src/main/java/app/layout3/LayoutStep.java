package app.layout3;

import app.graph.Arc;

/**
 * Told by an {@link OrthogonalEmbedding} when it changes its edges, so that data kept per arc can
 * follow: an arc replaced by a path of arcs (an edge split at crossings or bends), a path joined
 * back into one arc, and an edge moved from one route through the faces to another (before and
 * after the move). Register with {@link OrthogonalEmbedding#addLayoutStep}.
 */
public interface LayoutStep {
    /**
     * The arc was replaced by the arcs of the path, in order from its source to its target.
     */
    void propagateForward(Arc arc, Arc[] path);

    /**
     * The arcs of the path, in order, were joined into the arc.
     */
    void propagateBackward(Arc[] path, Arc arc);

    /**
     * The edge of the arc is about to leave the faces of the first route (the faces it crosses
     * from its source on) for those of the second.
     */
    void swapEdgeType(Arc arc, EdgeSegment[] path, EdgeSegment[] opposite);

    /**
     * The edge of the arc has moved to the faces of the second route.
     */
    void onEdgeSwap(Arc arc, EdgeSegment[] path, EdgeSegment[] opposite);
}
