package app.graph.route;

/**
 * The default spatial structure of the placed boxes (entries with bounds); MinXComparator and MinYComparator order its entries along one axis.
 */
class DefaultStrategy {
}
