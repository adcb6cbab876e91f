package app.layout.chart;

/**
 * A channel being routed: its line, the reference that the ends of the routes through it lie above
 * or below ({@link RouteComparator} orders the channel's routes by it).
 */
class Cursor {
    private final double reference;

    Cursor(double reference) {
        this.reference = reference;
    }

    static double getReference(Cursor cursor) {
        return cursor.reference;
    }
}
