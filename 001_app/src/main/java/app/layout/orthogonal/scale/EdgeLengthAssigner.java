package app.layout.orthogonal.scale;

/**
 * The edge length step that owns the split filter {@link EdgeSplitFilter}; the filter is its only
 * caller and reads nothing of it.
 */
class EdgeLengthAssigner {
}
