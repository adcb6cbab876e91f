package app.graph.route;

/**
 * The router a MappedPositionComparator belongs to: it orders a router's segment nodes by the
 * positions it mapped them to. The comparator reads nothing from it.
 */
final class PositionRouter {
}
