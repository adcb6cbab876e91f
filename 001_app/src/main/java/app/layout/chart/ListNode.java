package app.layout.chart;

/**
 * A point on one side of an {@link IntervalTrack}: its ring (annulus) and its position.
 */
class ListNode {
    final double annulus;
    final double position;

    ListNode(double annulus, double position) {
        this.annulus = annulus;
        this.position = position;
    }
}
