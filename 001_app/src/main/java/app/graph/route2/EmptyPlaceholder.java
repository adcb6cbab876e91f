package app.graph.route2;

/**
 * Empty placeholder.
 */
class EmptyPlaceholder {
}
