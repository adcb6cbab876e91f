package app.layout.tree;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public abstract class PlacementStrategy {

    /** the root before its children: its right side the spacing left of their bounds */
    public static final PlacementStrategy ROW_PLACER = new RightAligner();
    /** the root after its children: its left side the spacing right of their bounds */
    public static final PlacementStrategy ALIGN_BOTTOM = new RightSideLabeler();
    /** the root centered over the bounds of its children's subtrees */
    public static final PlacementStrategy ALIGN_CENTER = new CenterAligner();
    /** the root's box centered at 0 */
    public static final PlacementStrategy ALIGN_LEFT = new LeftAligner();
    /** the root's right side in line with its children's right side */
    public static final PlacementStrategy ALIGN_RIGHT = new RightEdgeLabeler();
    /** the root over the connector of its median child */
    public static final PlacementStrategy ALIGN_MIDDLE = new MedianAligner();
    /** the root centered over its children's nodes */
    public static final PlacementStrategy ALIGN_JUSTIFY = new ParentCentering();
    /** the root in line with its first child */
    static final PlacementStrategy ALIGN_NONE = new ShiftAdjuster();
    /** the alignment of the configurations: centered */
    public static final PlacementStrategy DEFAULT = ALIGN_CENTER;
    /** the root before its children, as {@link #ROW_PLACER} */
    public static final PlacementStrategy ALIGN_TOP = ROW_PLACER;

    /**
     * ALIGN_BOTTOM and ALIGN_NONE are not in this list.
     */
    public static final PlacementStrategy ALL[] = {
        ROW_PLACER, ALIGN_JUSTIFY, ALIGN_CENTER,
        ALIGN_RIGHT, ALIGN_MIDDLE, ALIGN_LEFT
    };

    private static Rectangle2D unionBounds(final List list) {
        final int btemp = LayoutFlags.debugFlag;
        // An empty list leaves the extremes untouched, which produces a rectangle with negative
        // infinite width and height.
        double left = Double.MAX_VALUE;
        double right = -Double.MAX_VALUE;
        double top = Double.MAX_VALUE;
        double bottom = -Double.MAX_VALUE;

        Iterator iter = list.iterator();
        SubtreeResult box;

        while (iter.hasNext()) {
            box = ((SubtreeResult) iter.next());
            final Rectangle2D rect = box.getBounds();
            left = Math.min(left, rect.getMinX());
            right = Math.max(right, rect.getMaxX());
            top = Math.min(top, rect.getMinY());
            bottom = Math.max(bottom, rect.getMaxY());
            if (btemp != 0)
                break;
        }
        return new Rectangle2D.Double(left, top, right - left, bottom - top);
    }

    /**
     * Moves the root's placement along the frame's x axis to its place beside the children's
     * placements (SubtreeResult each), the spacing apart where the alignment keeps a distance.
     */
    final void place(final SubtreeResult _node, final List bounds, final double cellSpace) {
        place(_node, bounds, computeBounds(bounds), cellSpace);
    }

    final void place(final SubtreeResult _node, final SubtreeResult[] bounds, final double cellSpace) {
        place(_node, Arrays.asList(bounds), cellSpace);
    }

    protected abstract void place(SubtreeResult _node, List bounds, Rectangle2D treeBounds, double cellSpace);

    protected static Rectangle2D computeBounds(final List bounds) {
        return unionBounds(bounds);
    }

    static Rectangle2D getBounds(final List list) {
        return unionBounds(list);
    }

}
