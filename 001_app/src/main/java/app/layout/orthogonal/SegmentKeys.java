package app.layout.orthogonal;

/**
 * Keys of the graph attributes the orthogonal layout reads.
 */
public final class SegmentKeys {
    /** Edge to number: the width of the edge (the room it takes across). */
    public static final Object KEY_WIDTH = "app.layout.orthogonal.SegmentKeys.KEY_WIDTH";
    /** Edge to number: the height of the edge (the room it takes along). */
    public static final Object KEY_HEIGHT = "app.layout.orthogonal.SegmentKeys.KEY_HEIGHT";
    /** Edge to {@link app.layout.segment.NodeBounds}: the smallest lengths of its segments. */
    public static final Object NODE_BOUNDS = "app.layout.orthogonal.SegmentKeys.NODE_BOUNDS";
    /** Edge to {@link app.sweep.SideExtents}: how far its labels reach out on each side. */
    public static final Object ARC_BOUNDS_KEY = "app.layout.orthogonal.SegmentKeys.ARC_BOUNDS_KEY";
    /** Element to boolean: selected for the layout. */
    public static final Object SELECTED = "app.layout.orthogonal.SegmentKeys.SELECTED";

    private SegmentKeys() {
    }
}
