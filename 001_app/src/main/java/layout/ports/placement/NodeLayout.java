package layout.ports.placement;

import app.config.IntMaps;
import app.geom.Distance;
import app.geom.DoubleInsets;
import app.graph.Arc;
import app.graph.EdgeList;
import app.graph.Node;
import app.graph.NodeMap;
import app.graph.Slot;
import app.layout2.EventPoint;
import app.layout2.LayoutGraph;
import app.layout2.Phase;
import app.layout2.Side;
import app.layout2.SweepItem;
import java.util.Iterator;

/**
 * Layout-time state for the labels attached to one end of an edge.
 *
 * <p>Holds the ordered chain of label items, the side on which they are
 * placed and the placement state computed from that chain.</p>
 */
class NodeLayout {

    /**
     * Mode values are only stored and returned here; this class does not branch on them.
     */
    static final byte MODE_NONE = 0;
    static final byte MODE_NODE = 1;
    static final byte MODE_EDGE = 2;
    static final byte MODE_PORT = 3;

    private static final double MIN_SHIFT = 3.0;
    private static final DoubleInsets ZERO_INSETS = new DoubleInsets(0.0, 0.0, 0.0, 0.0);

    private double offsetX;
    private double offsetY;

    private NodeBuckets chain;
    private final LayoutGraph graph;
    private final Node anchor;
    private final Arc edge;
    private Distance anchorPoint;
    private byte mode;
    private Side direction;
    private final Phase phase;
    private PlacementState placement;
    private boolean placed;
    private boolean fixed;
    private final boolean mirrored;
    /**
     * Per item, whether it was added to be placed on the side opposite to direction.
     */
    private final NodeMap markers;
    private boolean active = true;

    /**
     * Builds a label layout for one end of an edge.
     *
     * @param sweep       first label item, may be null
     * @param node        node the labels belong to
     * @param edge        edge the labels belong to
     * @param end         true for the source end
     */
    NodeLayout(SweepItem sweep, Node node, Arc edge, LayoutGraph graph, NodeEdgeInfoProvider nodeInfoMap, boolean end) {
        this.graph = graph;
        this.edge = edge;
        this.anchor = node;
        this.mirrored = end;
        this.phase = LabelMath.create(graph);
        EdgeDirection info = nodeInfoMap.getEdgeInfo(edge);
        // Direction must be resolved before the chain is built, because the chain's orientation is
        // taken from it.
        this.direction = sideFor(edge, info, end);
        this.chain = new NodeBuckets(this, direction == Side.UP);
        this.placement = new PlacementState(this, info);
        // setDirection reads these flags to reapply each item's side.
        this.markers = IntMaps.newIndexedMap();
        if (sweep != null) {
            addToChain(sweep);
        }
    }

    /** Resolves the side on which the labels are placed. */
    private static Side sideFor(Arc edge, EdgeDirection info, boolean end) {
        // Loops decide each end from its own port constraint. The source end goes up only under an
        // up constraint; the target end goes up under a down constraint. All other edges use
        // isUpward for both ends.
        if (edge.isLoop()) {
            if (end) {
                if (info.getSourcePortConstraint() != null && info.getSourcePortConstraint().isFirst()) {
                    return Side.UP;
                }
                return Side.DOWN;
            }
            if (info.getTargetPortConstraint() != null && info.getTargetPortConstraint().isLast()) {
                return Side.UP;
            }
            return Side.DOWN;
        }
        return info.isUpward() ? Side.UP : Side.DOWN;
    }

    /**
     * Returns the orientation flag of the current chain.
     */
    public boolean isFixed() {
        // Returns the chain orientation, not the fixed field; fixedOf reads the field.
        return NodeBuckets.isUp(chain);
    }

    /** Whether this layout belongs to the source end of the edge. */
    public boolean isMirrored() {
        return mirrored;
    }

    /**
     * Returns the edge the labels belong to.
     */
    public Arc getEdge() {
        return edge;
    }

    /**
     * Returns the node the labels belong to.
     */
    public Node getAnchor() {
        return anchor;
    }

    /**
     * Right extent of the current label bounds.
     */
    public double getRightExtent() {
        return placement.getLayout().getRightExtent();
    }

    /**
     * X offset recorded by the last {@link #moveTo(double, double)}.
     */
    public double getOffsetX() {
        return offsetX;
    }

    /**
     * Y offset recorded by the last {@link #moveTo(double, double)}.
     */
    public double getOffsetY() {
        return offsetY;
    }

    /**
     * Bottom extent of the current label layout.
     */
    public double getBottomExtent() {
        return placement.getLayout().getBottomExtent();
    }

    /**
     * Top extent of the current label layout.
     */
    public double getTopExtent() {
        return placement.getLayout().getTopExtent();
    }

    /**
     * Left extent of the current label bounds.
     */
    public double getLeftExtent() {
        return placement.getLayout().getLeftExtent();
    }

    /**
     * Returns the current mode.
     */
    public byte getMode() {
        return mode;
    }

    /**
     * Updates the current mode.
     */
    public void setMode(byte mode) {
        this.mode = mode;
    }

    /** Number of labels currently linked into this layout. */
    public int getChainSize() {
        return chain.size();
    }

    /** Iterates over the current chain contents. */
    public Iterator chainIterator() {
        return chain.iterator();
    }

    /**
     * Adds a label item to the chain.
     *
     * @param sweep label item
     */
    public void addToChain(SweepItem sweep) {
        addNodeWithFlag(sweep, false);
    }

    /** Adds an item to the chain; a set flag places it on the opposite side. */
    public void addNodeWithFlag(SweepItem sweep, boolean flag) {
        // The flag is recorded first so setDirection can reapply the same side. The placement is
        // reset before the item joins the chain, so it is recomputed.
        markers.set(sweep, flag);
        phase.apply(graph, sweep, flag ? direction.opposite() : direction);
        placement.reset();
        chain.add2(sweep);
    }

    /**
     * Rebuilds the chain using the inverse orientation and
     * resets the placement so it can be recomputed.
     */
    private void rebuildChain() {
        boolean debug = Config2.X;
        // Takes the items out of the old chain, then builds a new chain with the opposite
        // orientation. Items are reinserted walking prev links from the head.
        EdgeList contents = NodeBuckets.takeContents(chain);

        chain = new NodeBuckets(this, !NodeBuckets.isUp(chain));

        Slot cell = contents.head();
        while (cell != null) {
            SweepItem item = (SweepItem) cell.getValue();
            chain.add2(item);
            cell = cell.getPrev();
            if (debug) {
                return;
            }
        }

        // Reset only after all items are back in the chain.
        placement.reset();
    }

    /**
     * Moves all labels in the chain relative to the given point.
     *
     * @param x next x coordinate
     * @param y next y coordinate
     */
    public void moveTo(double x, double y) {
        boolean debug = Config2.X;
        Distance center = graph.getCenter(anchor);
        // Example: centre (100, 50) and moveTo(130, 40) give offsets (30, -10). An item at layout
        // position (5, 5) lands at (35, -5).
        offsetX = x - center.getX();
        offsetY = y - center.getY();
        AbstractLayout layout = placement.getLayout();
        Iterator iterator = chain.iterator();
        while (iterator.hasNext()) {
            SweepItem s = (SweepItem) iterator.next();
            Distance pos = layout.getPosition(s);

            s.setLocation(x + pos.getX() - center.getX(), y + pos.getY() - center.getY());
            if (debug) {
                break;
            }
        }
    }

    /**
     * Records the given point relative to the anchor's center.
     *
     * @param point absolute point
     */
    public void setAnchor(Distance point) {
        Distance center = graph.getCenter(anchor);
        // Stored relative to the anchor centre at call time, e.g. point (120, 60) with centre
        // (100, 50) gives (20, 10). Later node moves do not update it.
        anchorPoint = new Distance(point.getX() - center.getX(), point.getY() - center.getY());
    }

    /**
     * Returns the point recorded by {@link #setAnchor(Distance)}.
     *
     * @return relative point or null when not set
     */
    public Distance getAnchorPoint() {
        return anchorPoint;
    }

    /**
     * Returns the extent of an item whose event is a start or an end, else zero.
     *
     * @param s item from the chain
     */
    private static double extentOf(SweepItem s) {
        EventPoint event = s.getEvent();
        // Negative extents clamp to 0.
        return (event.isStart() || event.isEnd()) ? Math.max(0.0, event.getExtent()) : 0.0;
    }

    /**
     * Registers this layout for its anchor node.
     *
     * @param labels registry to use
     */
    public void place(LabelMath labels) {
        labels.register(getAnchor(), this);
        placed = true;
    }

    /**
     * Exposes whether place() already ran.
     */
    public boolean isPlaced() {
        return placed;
    }

    /**
     * Changes the side on which the labels are placed.
     *
     * @param side new side
     */
    public void setDirection(Side side) {
        boolean debug = Config2.X;
        // Phase data for the old side is cleared before the items are applied to the new side.
        clearBounds();
        this.direction = side;

        Iterator iterator = chain.iterator();
        while (iterator.hasNext()) {
            SweepItem item = (SweepItem) iterator.next();
            boolean flagged = markers.getBool(item);
            if (debug) {
                break;
            }
            // Items added with the flag go to the side opposite the new direction.
            phase.apply(graph, item, flagged ? side.opposite() : side);
        }

        EdgeList contents = NodeBuckets.takeContents(chain);
        // Keeps the current orientation, unlike rebuildChain, and re-adds every item.
        chain = new NodeBuckets(this, NodeBuckets.isUp(chain));
        Slot cell = contents.head();
        while (cell != null) {
            SweepItem item = (SweepItem) cell.getValue();
            chain.add2(item);
            cell = cell.getPrev();
            if (debug) {
                return;
            }
        }
        placement.reset();
    }

    /**
     * Clears the phase data of every item in the chain.
     */
    public void clearBounds() {
        boolean debug = Config2.X;
        Iterator iterator = chain.iterator();
        while (iterator.hasNext()) {
            phase.clear(graph, (SweepItem) iterator.next());

            if (debug) {
                break;
            }
        }
    }

    /**
     * Marks this layout as fixed.
     *
     * @param rebuild true when the chain should be rebuilt with inverse orientation
     */
    public void setFixed(boolean rebuild) {
        // Each rebuild flips the orientation, so two calls with true restore the original one.
        fixed = true;
        if (rebuild) {
            rebuildChain();
        }
    }

    /**
     * Releases every item in the chain and marks this layout inactive.
     */
    public void resetPlacement() {
        boolean debug = Config2.X;
        Iterator iterator = chain.iterator();
        while (iterator.hasNext()) {
            SweepItem s = (SweepItem) iterator.next();
            phase.release(s);
            if (debug) {
                return;
            }
        }
        // Set only after every item has been released.
        active = false;
    }

    /**
     * Returns whether {@link #resetPlacement()} has not run yet.
     */
    public boolean isActive() {
        return active;
    }

    static boolean mirroredOf(NodeLayout layout) {
        return layout.mirrored;
    }

    static byte modeOf(NodeLayout layout) {
        return layout.mode;
    }

    static NodeBuckets chainOf(NodeLayout layout) {
        return layout.chain;
    }

    static double itemExtent(SweepItem item) {
        return extentOf(item);
    }

    /**
     * The same instance is returned on every call.
     */
    static DoubleInsets zeroInsets() {
        return ZERO_INSETS;
    }

    static NodeMap markersOf(NodeLayout layout) {
        return layout.markers;
    }

    static boolean fixedOf(NodeLayout layout) {
        return layout.fixed;
    }

    static Side directionOf(NodeLayout layout) {
        return layout.direction;
    }
}
