package app.layout.chart;

/**
 * Builds the dependency graph of the chart's items; its {@link DependencyVisitor} adds an edge
 * for each pair of items of which one precedes the other.
 */
class DependencyBuilder {
}
