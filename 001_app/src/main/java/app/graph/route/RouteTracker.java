package app.graph.route;

/**
 * Follows the route that a routing step builds for an edge; an intermediate point of the route keeps its tracker.
 */
class RouteTracker {
}
