package app.graph.route;

import java.util.List;

/**
 * The label cells an edge's data keeps (its field only).
 */
interface LabelGrid {
    /** Whether the cell lies under a node label (NodeLabelCrossingPenalty). */
    boolean hasLabel(EdgeData cell);

    /** How many node labels lie over the cell. */
    int labelCount(EdgeData cell);

    /** Whether the labels are among those the request's own ends carry (crossing them is free). */
    boolean containsOwners(List labels);

    /** Whether the cell lies under an edge label (EdgeLabelPenalty). */
    boolean isLabelled(EdgeData cell);

    /** How many edge label cells lie over the cell. */
    int countCells(EdgeData cell);

    /** Whether the label cells are among those the request's own edge carries. */
    boolean isBlocked(List cells);
}
