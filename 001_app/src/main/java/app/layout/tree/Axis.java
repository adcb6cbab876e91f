package app.layout.tree;

/**
 * The child order whose comparator orders arcs by their targets' rows ({@link RowComparator}).
 */
class Axis {
}
