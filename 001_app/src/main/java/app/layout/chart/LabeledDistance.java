package app.layout.chart;

/**
 * A label side paired with a distance.
 */
class LabeledDistance {
    public final LabelSide label;
    public final double distance;

    LabeledDistance(LabelSide groupIndex, double pos) {
        this.label = groupIndex;
        this.distance = pos;
    }
}
