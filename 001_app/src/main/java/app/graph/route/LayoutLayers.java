package app.graph.route;

/**
 * The layers of candidate points a route search steps through; KeyComparator orders a layer's points by their start.
 */
class LayoutLayers {
}
