package app.graph.route;

/**
 * The stage a NodePair of segment nodes was made by; the pair keeps it and reads nothing from it.
 */
final class PairOwner {
}
