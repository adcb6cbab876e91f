package app.layout.orthogonal.scale;

/**
 * The scaling layout that owns the node order {@link NodeIndexComparator}; the comparator is its
 * only caller and reads nothing of it.
 */
class ScaleLayout {
}
