package app.layout2;

import app.geom.Distance;

/**
 * A label candidate between two points.
 */
class FixedLengthSegment extends LabelCandidate {
    FixedLengthSegment(Distance p1, Distance p2, double length) {
        super(null, p1, p2, length, 0);
    }

    /**
     * Always type 3, whatever the points and length.
     */
    public int getSideCount() {
        return 3;
    }
}
