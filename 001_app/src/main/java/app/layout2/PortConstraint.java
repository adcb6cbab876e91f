package app.layout2;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Graph;

/**
 * Where an edge may meet its node: the side, 0 for any side or one of the side bits 1, 2, 4 and 8,
 * and whether the constraint is strong, fixing the point where the edge meets the side as well. Constraints of
 * the edges of a graph are kept in its attributes under the source and target port constraint keys.
 */
public final class PortConstraint {
    private static final PortConstraint[] WEAK = new PortConstraint[9];
    private static final PortConstraint[] STRONG = new PortConstraint[9];

    private final byte side;
    private final boolean strong;

    private PortConstraint(byte side, boolean strong) {
        this.side = side;
        this.strong = strong;
    }

    /**
     * The constraint for the side; constraints are shared, one for each side and strength.
     */
    public static PortConstraint create(byte side, boolean strong) {
        if (side != 0 && side != 1 && side != 2 && side != 4 && side != 8)
            throw new IllegalArgumentException("Invalid side: " + side);
        PortConstraint[] table = strong ? STRONG : WEAK;
        synchronized (table) {
            if (table[side] == null)
                table[side] = new PortConstraint(side, strong);
            return table[side];
        }
    }

    /**
     * The weak constraint for the side.
     */
    public static PortConstraint of(byte side) {
        return create(side, false);
    }

    public byte getSide() {
        return side;
    }

    public boolean isStrong() {
        return strong;
    }

    public boolean isWeak() {
        return !strong;
    }

    /**
     * A constraint binds the port when it names a side or fixes the port where it stands.
     */
    public boolean isActive() {
        return side != 0 || strong;
    }

    /**
     * Whether the constraint names no side (0): the edge may meet its node on any side.
     */
    public boolean isAnySide() {
        return side == 0;
    }

    /**
     * The side along the flow of a layered drawing (north, 1) that edges enter first.
     */
    public boolean isFirst() {
        return side == 1;
    }

    /**
     * The side along the flow (south, 2) that edges leave last.
     */
    public boolean isLast() {
        return side == 2;
    }

    /**
     * The side across the flow where a layer starts (west, 8).
     */
    public boolean isLeading() {
        return side == 8;
    }

    /**
     * The side across the flow where a layer ends (east, 4).
     */
    public boolean isTrailing() {
        return side == 4;
    }

    /**
     * The constraint of the edge's source end, or null when the graph has none for it.
     */
    public static PortConstraint getSourceConstraint(Graph graph, Arc edge) {
        return constraintOf(graph.getAttribute(LayoutKeys.SOURCE_PORT_CONSTRAINT_KEY), edge);
    }

    /**
     * The constraint of the edge's target end, or null when the graph has none for it.
     */
    public static PortConstraint getTargetConstraint(Graph graph, Arc edge) {
        return constraintOf(graph.getAttribute(LayoutKeys.TARGET_PORT_CONSTRAINT_KEY), edge);
    }

    public static PortConstraint sourceConstraintOf(Graph graph, Arc edge) {
        return getSourceConstraint(graph, edge);
    }

    public static PortConstraint targetConstraintOf(Graph graph, Arc edge) {
        return getTargetConstraint(graph, edge);
    }

    private static PortConstraint constraintOf(Attributes constraints, Arc edge) {
        return constraints == null ? null : (PortConstraint) constraints.get(edge);
    }

    public String toString() {
        return "side " + side + (strong ? ", strong" : ", weak");
    }
}
