package app.graph.route;

/**
 * The labeling stage a RouteEntry (an arc and its label) belongs to; the entry keeps it and reads
 * nothing from it.
 */
final class LayeredKind {
}
