package app.graph.route;

/**
 * The layout whose route points PointComparator orders (by x, then y, within a tolerance).
 */
class RoutingLayout {
}
