/*
 * Describes one item to place within an interval. It holds the item object, half its size, the
 * interval's two bounds with a code for which ends are open, weights, limits, and mutable fields
 * such as position (initially NaN) and index (initially -1). The static create overloads fill in
 * defaults and funnel into the fourteen-argument version. That version orders the two ends and
 * builds the open-end code.
 */
package layout.ports.placement;

import app.graph.EdgeList;

class PortSpec {
    public final Object node;
    final double halfSize;
    public double position;
    public double weight;
    public double reference;
    public byte side;
    public final boolean fixed;
    public final double lowerBound;
    public final double upperBound;
    public double gap;
    public double shift;
    public double extent;
    /**
     * FIRST_OPEN marks only the lower end as open, and SECOND_OPEN only the upper end. Example: a
     * = 5 (open) and b = 2 (closed) give bounds 2..5 with SECOND_OPEN.
     */
    public static final byte BOTH_OPEN = 0;
    public static final byte SECOND_OPEN = 1;
    public static final byte FIRST_OPEN = 2;
    public static final byte NEITHER_OPEN = 3;
    final boolean multiSource;
    double lowEnd;
    double highEnd;
    double spacing;
    double offset;
    double minLimit;
    double maxLimit;
    double maxEnd;
    int index;
    NodeInfo info;
    final boolean isPort;

    public byte getSide() {
        return this.side;
    }

    /**
     * Fills the seventh and eighth positions with -Double.MAX_VALUE and Double.MAX_VALUE and
     * shifts this call's last two values into the ninth and tenth. The overloads below then add
     * fixed false and gap 0.
     */
    static PortSpec create(
        final Object node,
        final double size,
        final double a,
        final boolean aIsOpen,
        final double b,
        final boolean bIsOpen,
        final double segmentMin,
        final double segmentMax
    ) {
        return create(
            node, size, a, aIsOpen, b, bIsOpen,
            -Double.MAX_VALUE, Double.MAX_VALUE,
            segmentMin, segmentMax
        );
    }

    /**
     * Keeps all ten values in place and adds 0 for both limits, fixed false and gap 0 through the
     * next overloads.
     */
    static PortSpec create(
        final Object node,
        final double size,
        final double a,
        final boolean aIsOpen,
        final double b,
        final boolean bIsOpen,
        final double segmentMin,
        final double segmentMax,
        final double weight,
        final double reference
    ) {
        return create(
            node, size, a, aIsOpen, b, bIsOpen,
            segmentMin, segmentMax,
            weight, reference, false, 0.0
        );
    }

    /**
     * Same shift as the shortest form: -Double.MAX_VALUE and Double.MAX_VALUE take positions seven
     * and eight and this call's last two doubles move to nine and ten, while the caller's fixed
     * and gap are kept.
     */
    static PortSpec create(
        final Object node,
        final double size,
        final double a,
        final boolean aIsOpen,
        final double b,
        final boolean bIsOpen,
        final double segmentMin,
        final double segmentMax,
        final boolean fixed,
        final double gap
    ) {
        return create(
            node, size, a, aIsOpen, b, bIsOpen,
            -Double.MAX_VALUE, Double.MAX_VALUE,
            segmentMin, segmentMax, fixed, gap
        );
    }

    /**
     * Fills the eleventh and twelfth positions with 0.
     */
    static PortSpec create(
        final Object node,
        final double size,
        final double a,
        final boolean aIsOpen,
        final double b,
        final boolean bIsOpen,
        final double segmentMin,
        final double segmentMax,
        final double weight,
        final double reference,
        final boolean fixed,
        final double gap
    ) {
        return create(
            node, size, a, aIsOpen, b, bIsOpen,
            segmentMin, segmentMax, weight, reference,
            0, 0, fixed, gap
        );
    }

    /**
     * Arguments reach fields by position. The seventh and eighth become weight and reference, the
     * ninth and tenth become lowEnd and highEnd (maxEnd is the larger of the two), and the
     * eleventh and twelfth become spacing and offset.
     */
    static PortSpec create(
        final Object node,
        final double size,
        final double a,
        final boolean aIsOpen,
        final double b,
        final boolean bIsOpen,
        final double segmentMin,
        final double segmentMax,
        final double weight,
        final double reference,
        final double min,
        final double max,
        final boolean fixed,
        final double gap
    ) {
        // the smaller end always becomes the lower bound; the open flags follow their ends
        if (a > b) {
            return new PortSpec(
                node, size, b, a,
                bIsOpen ? aIsOpen ? BOTH_OPEN : FIRST_OPEN : aIsOpen ? SECOND_OPEN : NEITHER_OPEN,
                segmentMin, segmentMax, weight, reference, min, max, fixed, gap, b, a
            );
        } else {
            return new PortSpec(
                node, size, a, b,
                aIsOpen ? bIsOpen ? BOTH_OPEN : FIRST_OPEN : bIsOpen ? SECOND_OPEN : NEITHER_OPEN,
                segmentMin, segmentMax, weight, reference, min, max, fixed, gap, a, b
            );
        }
    }

    private PortSpec(
        final Object node,
        final double halfSize,
        final double min,
        final double max,
        final byte side,
        final double weight,
        final double reference,
        final double segmentMin,
        final double segmentMax,
        final double minLimit,
        final double maxLimit,
        final boolean fixed,
        final double gap,
        final double lowerBound,
        final double upperBound
    ) {
        // minLimit and maxLimit always start at the full double range; the constructor parameters
        // of those names go to spacing and offset instead.
        this.index = -1;
        this.gap = 20.0;
        this.minLimit = -1.797_693_134_862_315_7E308;
        this.maxLimit = Double.MAX_VALUE;
        // multiSource holds only for an EdgeList with more than one element, and isPort only for a
        // PortNode.
        this.multiSource = (node instanceof EdgeList && ((EdgeList) node).size() > 1);
        this.isPort = (node instanceof PortNode);
        this.maxEnd = Math.max(segmentMin, segmentMax);
        this.lowEnd = segmentMin;
        this.highEnd = segmentMax;
        this.spacing = minLimit;
        this.offset = maxLimit;
        this.weight = weight;
        this.reference = reference;
        // Stores half the given size, so size 30 gives 15.
        this.halfSize = halfSize * 0.5;
        this.node = node;
        this.position = Double.NaN;
        this.side = side;
        this.lowerBound = min;
        this.upperBound = max;
        this.fixed = fixed;
        this.gap = gap;
        // shift and extent start as copies of the ordered bounds, so shift <= extent.
        this.shift = lowerBound;
        this.extent = upperBound;
    }
}
