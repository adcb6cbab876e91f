package layout.ports.placement;

import app.graph.Arc;
import app.graph.Node;
import app.layout2.PortConstraint;
import java.util.Collection;

/**
 * An entry of kind 6 that only carries a weight; it has no node, edge, labels or layout information, and its
 * setters do nothing.
 */
class NullLayoutItem implements ChildSorter {

    /**
     * Priority built from the value 2.
     */
    private static final PortConstraint LOW_PRIORITY = PortConstraint.of(
            (byte) 2);

    /**
     * Alternate priority built from the value 1.
     */
    private static final PortConstraint ALT_PRIORITY = PortConstraint.of(
            (byte) 1);

    /**
     * The weight of this entry.
     */
    private final double weight;

    /**
     * Creates an entry with the given weight.
     *
     * @param weight the weight of this entry
     */
    NullLayoutItem(final double weight) {
        // The weight is the only state an entry holds; every other accessor returns a constant.
        this.weight = weight;
    }

    /**
     * Returns the kind of this entry.
     *
     * @return 6
     */
    public byte getKind() {
        // Kind 6 marks this entry type.
        return 6;
    }

    /**
     * Returns an offset of 0.
     *
     * @return 0
     */
    public double getOffset() {
        return 0;
    }

    /**
     * Returns an index of 0.
     *
     * @return 0
     */
    public int getIndex() {
        return 0;
    }

    /**
     * Returns the weight of this entry.
     *
     * @return the weight
     */
    public double getWeight() {
        return this.weight;
    }

    /**
     * This entry has no node.
     *
     * @return {@code null}
     */
    public Node getNodeOrNull() {
        return null;
    }

    /**
     * This entry has no edge.
     *
     * @return {@code null}
     */
    public Arc getSourceEdgeOrNull() {
        return null;
    }

    /**
     * Returns the priority of this entry.
     *
     * @return {@link #LOW_PRIORITY}
     */
    public PortConstraint getPriority() {
        // Every entry returns the same shared constant instances.
        return LOW_PRIORITY;
    }

    /**
     * This entry has no edges.
     *
     * @return {@code null}
     */
    public Collection getEdges() {
        // This returns null, not an empty collection, so callers must check before iterating.
        return null;
    }

    /**
     * Returns the alternate priority of this entry.
     *
     * @return {@link #ALT_PRIORITY}
     */
    public PortConstraint getAltPriority() {
        return ALT_PRIORITY;
    }

    /**
     * This entry has no neighbors.
     *
     * @return {@code null}
     */
    public Collection getNeighbors() {
        // This also returns null rather than an empty collection.
        return null;
    }

    /**
     * This entry has no source port.
     *
     * @return {@code null}
     */
    public Object getSourcePort() {
        return null;
    }

    /**
     * This entry has no source anchor.
     *
     * @return {@code null}
     */
    public Object getSourceAnchor() {
        return null;
    }

    /**
     * This entry has no target label.
     *
     * @return {@code null}
     */
    public Object getTargetLabel() {
        return null;
    }

    /**
     * This entry has no target anchor.
     *
     * @return {@code null}
     */
    public Object getTargetAnchor() {
        return null;
    }

    /**
     * This entry has no label.
     *
     * @return {@code null}
     */
    public Object getLabel() {
        return null;
    }

    /**
     * This entry has no layout information.
     *
     * @return {@code null}
     */
    public RoutingSettings getLayerInfo() {
        // There is no settings object here, so callers must check for null before reading routing
        // values.
        return null;
    }

    /**
     * This entry is never visible.
     *
     * @return {@code false}
     */
    public boolean isVisible() {
        // Visibility stays false because setVisited stores nothing.
        return false;
    }

    /**
     * Does nothing.
     *
     * @param v ignored
     */
    public void setVisited(final boolean v) {
        // No state tracking required
    }

    /**
     * This entry is never marked.
     *
     * @return {@code false}
     */
    public boolean isMarked() {
        return false;
    }

    /**
     * Does nothing.
     *
     * @param hidden ignored
     */
    public void setHidden(final boolean hidden) {
        // Intentionally empty
    }

    /**
     * This entry is never ready.
     *
     * @return {@code false}
     */
    public boolean isReady() {
        return false;
    }

    /**
     * Ignores the arguments and returns this entry unchanged.
     *
     * @return this entry
     */
    public EdgeDirection withPriority(final boolean use, final PortConstraint level) {
        // The same entry comes back, so its priorities stay the two constants whatever is passed.
        return this;
    }
}
