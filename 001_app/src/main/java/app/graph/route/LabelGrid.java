package app.graph.route;

/**
 * The label cells an edge's data keeps (its field only).
 */
interface LabelGrid {
}
