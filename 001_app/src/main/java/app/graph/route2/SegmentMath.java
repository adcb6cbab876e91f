package app.graph.route2;

/**
 * The room an edge's route takes beside itself: on its left (above a partition, for
 * {@link LeftPortStrategy}) and on its right (below, for {@link RightPortStrategy}).
 */
class SegmentMath {
    static final SegmentMath NONE = new SegmentMath(0, 0);

    private final double leftExtent;
    private final double rightExtent;

    SegmentMath(double leftExtent, double rightExtent) {
        this.leftExtent = leftExtent;
        this.rightExtent = rightExtent;
    }

    double getLeftExtent() {
        return leftExtent;
    }

    double getRightExtent() {
        return rightExtent;
    }
}
