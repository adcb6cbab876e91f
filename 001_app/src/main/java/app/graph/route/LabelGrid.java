package app.graph.route;

import java.util.List;

/**
 * The hints a routing request carries (EdgeRouteRequest.getLabel, EdgeStep.getHints): the weight of each
 * cell's entity and the blocked labels, which the crossing stages read. GraphicsHints is the class
 * that keeps them.
 */
interface LabelGrid {
    /** Whether the cell's entity has a positive weight. */
    boolean hasPositiveWeight(EdgeData cell);

    /** The weight of the cell's entity. */
    int weightOf(EdgeData cell);

    /** Whether every label of the list is blocked; false for an empty list. */
    boolean allBlocked(List labels);

    boolean isBlocked(Object label);
}
