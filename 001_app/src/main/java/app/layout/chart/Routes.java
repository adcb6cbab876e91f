package app.layout.chart;

/**
 * A route through a channel, from its source end to its target end (the source the left one); each
 * end lies above or below the channel's line (y grows downwards).
 */
class Routes {
    final Coordinate source;
    final Coordinate target;

    Routes(Coordinate source, Coordinate target) {
        this.source = source;
        this.target = target;
    }

    /**
     * The ends' sides of the line at the reference y: 0 both above, 1 the source above and the target
     * below, 2 the source below and the target above, 3 both below (the order of the channel's tracks
     * from the top).
     */
    byte getOrientation(double reference) {
        return (byte) ((source.y > reference ? 2 : 0) | (target.y > reference ? 1 : 0));
    }
}
