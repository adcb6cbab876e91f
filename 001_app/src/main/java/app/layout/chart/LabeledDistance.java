/*
 * Pairs a SideLabel with a distance value; both fields are final.
 */
package app.layout.chart;

class LabeledDistance {
    public final SideLabel label;
    public final double distance;

    LabeledDistance(SideLabel groupIndex, double pos) {
        this.label = groupIndex;
        this.distance = pos;
    }
}
