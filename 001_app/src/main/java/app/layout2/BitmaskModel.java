/*
 * Places a node label at one of up to seventeen fixed positions around or inside a node, and
 * offers only the positions whose bits are set in a mask. createLabelList turns each enabled bit
 * into a candidate box through computeLabelPosition. toLabelValue works the other way: it builds
 * the same candidates for a given label rect and picks the one nearest its anchor.
 * createLabelBounds maps a stored Integer position back to a box. The distance field is the only
 * mutable state, and it feeds every computed position.
 */
package app.layout2;

import app.geom.Bounds;
import app.geom.Distance;
import app.geom.DoubleRect;
import app.geom.Rect;
import app.graph.EdgeList;

public class BitmaskModel implements LabelModel {
    /**
     * Each position is a single bit, so a set of allowed positions fits in one int; both the flags
     * mask and each candidate's value use these numbers.
     */
    public static final int POS_TOP_LEFT = 1, POS_TOP = 2, POS_TOP_RIGHT = 4;
    public static final int POS_LEFT = 8, POS_CENTER = 16, POS_RIGHT = 32;
    public static final int POS_BOTTOM_LEFT = 64, POS_BOTTOM = 128, POS_BOTTOM_RIGHT = 256;
    public static final int POS_SOUTH_OUTSIDE = 512, POS_NORTH_OUTSIDE = 1024,
                    POS_WEST_OUTSIDE = 2048, POS_EAST_OUTSIDE = 4096,
                    POS_NORTH_WEST_CORNER = 8192, POS_SOUTH_EAST_CORNER = 16384;
    public static final int POS_ANY = 32768;
    public static final int POS_AUTO = 65536;

    /**
     * 33 is POS_TOP_LEFT | POS_RIGHT (1 + 32).
     */
    public static final int POS_HORIZONTAL_GROUP = 33;
    /**
     * 0x1ff00 sets bits 8 to 16, which are POS_BOTTOM_RIGHT through POS_AUTO; createLabelList
     * marks exactly these positions as relative.
     */
    public static final int POS_ALL_INSIDE = 0x1ff00;
    /**
     * 57 is 1 + 8 + 16 + 32, which is POS_TOP_LEFT | POS_LEFT | POS_CENTER | POS_RIGHT.
     */
    public static final int POS_VERTICAL_GROUP = 57;
    /**
     * 198 is 2 + 4 + 64 + 128, which is POS_TOP | POS_TOP_RIGHT | POS_BOTTOM_LEFT | POS_BOTTOM.
     */
    public static final int POS_DEFAULT_MASK = 198;
    /**
     * 0xff covers the first eight values, POS_TOP_LEFT up to POS_BOTTOM; POS_BOTTOM_RIGHT (256) is
     * not included.
     */
    public static final int POS_MASK_ALL = 0xff;

    /**
     * Lists every position in ascending bit order. createLabelList walks this array, so candidates
     * come out in this order, and each candidate carries the Integer element itself.
     */
    static final Integer[] DEFAULT_POSITIONS = {
        new Integer(POS_TOP_LEFT),      new Integer(POS_TOP),           new Integer(POS_TOP_RIGHT),
        new Integer(POS_LEFT),          new Integer(POS_CENTER),        new Integer(POS_RIGHT),
        new Integer(POS_BOTTOM_LEFT),   new Integer(POS_BOTTOM),        new Integer(POS_BOTTOM_RIGHT),
        new Integer(POS_SOUTH_OUTSIDE), new Integer(POS_NORTH_OUTSIDE), new Integer(POS_WEST_OUTSIDE),
        new Integer(POS_EAST_OUTSIDE),  new Integer(POS_NORTH_WEST_CORNER), new Integer(POS_SOUTH_EAST_CORNER), new Integer(POS_ANY),
        new Integer(POS_AUTO) };

    /**
     * Each key wraps the position value on its line, and createInitialValue returns these shared
     * instances.
     */
    private static final Object CENTER_KEY = new Integer(POS_BOTTOM_RIGHT);
    private static final Object TOP_KEY = new Integer(POS_TOP_RIGHT);
    private static final Object TOP_LEFT_KEY = new Integer(POS_TOP_LEFT);
    private static final Object TOP_RIGHT_KEY = new Integer(POS_LEFT);

    /**
     * Bitwise OR of the positions this model offers; it is fixed at construction, unlike distance.
     */
    private final int flags;
    /**
     * Used by computeLabelPosition either as the gap between label and node or as the inset from a
     * node edge, depending on the position.
     */
    private double distance;

    public BitmaskModel() {
        // POS_SOUTH_OUTSIDE and POS_NORTH_OUTSIDE already lie inside POS_ALL_INSIDE, so the flags
        // end up as 0x1ff00 with a distance of 4.
        this(POS_ALL_INSIDE | POS_SOUTH_OUTSIDE | POS_NORTH_OUTSIDE, 4.0);
    }

    public BitmaskModel(int flags) {
        this(flags, 4.0);
    }

    public BitmaskModel(int flags, double distance) {
        this.distance = distance;
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Checks bits in the fixed order 256, 4, 1, 8 and returns the key of the first match. For
     * example, flags 9 (1 | 8) give the key holding 1. If none of those four bits is set,
     * including flags of 0, it still returns the key holding 256.
     */
    public Object createInitialValue() {
        if ((flags & POS_BOTTOM_RIGHT) != 0) {
            return CENTER_KEY;
        }
        if ((flags & POS_TOP_RIGHT) != 0) {
            return TOP_KEY;
        }
        if ((flags & POS_TOP_LEFT) != 0) {
            return TOP_LEFT_KEY;
        }
        if ((flags & POS_LEFT) != 0) {
            return TOP_RIGHT_KEY;
        }
        return CENTER_KEY;
    }

    public boolean isFlagSet(Object lookup) {
        // A value that is not an Integer, null included, counts as unset; a value with several
        // bits is true when any one of them is in flags.
        if (lookup instanceof Integer) {
            int value = ((Integer) lookup).intValue();
            return (flags & value) != 0;
        }
        return false;
    }

    public DoubleRect createLabelBounds(Bounds labelBounds, NodeLayout node, Object LabelValue) {
        // The value must be an Integer, or the cast throws ClassCastException, and it should be a
        // single position. Any other int matches no case in computeLabelPosition and gives NaN
        // coordinates.
        return computeLabelPosition(labelBounds, node, ((Integer) LabelValue).intValue());
    }

    public EdgeList createLabelList(GraphSource label, NodeLayout node) {
        EdgeList labels = new EdgeList();
        // Every candidate has the size of the label's own bounds; only the placement differs.
        Bounds labelBounds = label.getLabelModel().getBounds();

        for (int i = 0; i < DEFAULT_POSITIONS.length; i++) {
            int flag = DEFAULT_POSITIONS[i].intValue();
            // Only enabled positions yield candidates, so flags with none of the seventeen bits
            // produce an empty list.
            if ((flags & flag) != 0) {
                boolean relative = false;
                // The listed cases are all the values from 256 upward, so relative is true exactly
                // for the bits in POS_ALL_INSIDE.
                switch (flag) {
                    case POS_BOTTOM_RIGHT:
                    case POS_SOUTH_OUTSIDE:
                    case POS_NORTH_OUTSIDE:
                    case POS_WEST_OUTSIDE:
                    case POS_EAST_OUTSIDE:
                    case POS_NORTH_WEST_CORNER:
                    case POS_SOUTH_EAST_CORNER:
                    case POS_ANY:
                    case POS_AUTO:
                        relative = true;
                        break;
                    default:
                }
                DoubleRect destBounds = computeLabelPosition(labelBounds, node, flag);
                NodePorts candidate = new NodePorts(destBounds, DEFAULT_POSITIONS[i], label, relative);
                labels.add(candidate);
            }
        }
        return labels;
    }

    /**
     * Computes the label's upper left corner (dx0, dy0) from the node box, the label size and
     * distance, then returns a rect anchored at the label's lower left corner. The first eight
     * values put the label beyond a node edge, offset by distance on at least one axis. Values
     * from 256 up measure inward from the node's edges, and 256 itself centres the label. Example:
     * node at (10,20) sized 100x40, label 30x10, distance 4, flag 1: dx0 = 10+(100-30)/2 = 45, dy0
     * = 20-10-4 = 6, anchor (45,16).
     */
    protected DoubleRect computeLabelPosition(Bounds labelBB, NodeLayout n, int flag) {
        // NaN remains for any flag that no case matches, such as 0 or a mix of bits like 3.
        double dx0 = Double.NaN, dy0 = Double.NaN;
        switch (flag) {
            case POS_TOP_LEFT:
                dx0 = n.getX() + (n.getWidth() - labelBB.getWidth()) / 2.0;
                dy0 = n.getY() - labelBB.getHeight() - getDistance();
                break;
            case POS_TOP:
                dx0 = n.getX() - labelBB.getWidth() - getDistance();
                dy0 = n.getY() - labelBB.getHeight();
                break;
            case POS_TOP_RIGHT:
                dx0 = n.getX() + n.getWidth() + getDistance();
                dy0 = n.getY() - labelBB.getHeight();
                break;
            case POS_LEFT:
                dx0 = n.getX() + n.getWidth() + getDistance();
                dy0 = n.getY() + (n.getHeight() - labelBB.getHeight()) / 2.0;
                break;
            case POS_CENTER:
                dx0 = n.getX() - labelBB.getWidth() - getDistance();
                dy0 = n.getY() + (n.getHeight() - labelBB.getHeight()) / 2.0;
                break;
            case POS_RIGHT:
                dx0 = n.getX() + (n.getWidth() - labelBB.getWidth()) / 2.0;
                dy0 = n.getY() + n.getHeight() + getDistance();
                break;
            case POS_BOTTOM_LEFT:
                dx0 = n.getX() - labelBB.getWidth() - getDistance();
                dy0 = n.getY() + n.getHeight();
                break;
            case POS_BOTTOM:
                dx0 = n.getX() + n.getWidth() + getDistance();
                dy0 = n.getY() + n.getHeight();
                break;
            case POS_BOTTOM_RIGHT:
                dx0 = n.getX() + (n.getWidth() - labelBB.getWidth()) / 2.0;
                dy0 = n.getY() + (n.getHeight() - labelBB.getHeight()) / 2.0;
                break;
            case POS_SOUTH_OUTSIDE:
                dx0 = n.getX() + (n.getWidth() - labelBB.getWidth()) / 2.0;
                dy0 = n.getY() + (n.getHeight() - labelBB.getHeight()) - getDistance();
                break;
            case POS_NORTH_OUTSIDE:
                dx0 = n.getX() + (n.getWidth() - labelBB.getWidth()) / 2.0;
                dy0 = n.getY() + getDistance();
                break;
            case POS_WEST_OUTSIDE:
                dx0 = n.getX() + getDistance();
                dy0 = n.getY() + (n.getHeight() - labelBB.getHeight()) / 2.0;
                break;
            case POS_EAST_OUTSIDE:
                dx0 = n.getX() + (n.getWidth() - labelBB.getWidth()) - getDistance();
                dy0 = n.getY() + (n.getHeight() - labelBB.getHeight()) / 2.0;
                break;
            case POS_NORTH_WEST_CORNER:
                dx0 = n.getX() + getDistance();
                dy0 = n.getY() + getDistance();
                break;
            case POS_SOUTH_EAST_CORNER:
                dx0 = n.getX() + (n.getWidth() - labelBB.getWidth()) - getDistance();
                dy0 = n.getY() + getDistance();
                break;
            case POS_ANY:
                dx0 = n.getX() + getDistance();
                dy0 = n.getY() + (n.getHeight() - labelBB.getHeight()) - getDistance();
                break;
            case POS_AUTO:
                dx0 = n.getX() + (n.getWidth() - labelBB.getWidth()) - getDistance();
                dy0 = n.getY() + (n.getHeight() - labelBB.getHeight()) - getDistance();
                break;
        }
        // the anchor is the lower left corner of the label
        return new DoubleRect(new Distance(dx0, dy0 + labelBB.getHeight()), labelBB);
    }

    public Object toLabelValue(DoubleRect labelBB, NodeLayout n) {
        // Unusable bounds are rejected before any candidates are built.
        if (LayoutUtil.isInvalid(labelBB))
            throw new IllegalArgumentException("Invalid label bounds: " + labelBB);

        // A temporary label whose model is the given rect, so that createLabelList reads the label
        // size from labelBB.
        NodeLabel tempLabel = new NodeLabel();
        tempLabel.setLabelModel(labelBB);

        EdgeList candidates = createLabelList(tempLabel, n);
        // The list is empty only when flags hold none of the known bits; the value then falls back
        // to createInitialValue.
        if (candidates.isEmpty()) {
            return createInitialValue();
        }
        // The candidate nearest the label's current anchor wins, and its payload is the returned
        // value.
        return NearestNodeSearch.findNearest(candidates, labelBB.getAnchor()).getPayload();
    }
}
