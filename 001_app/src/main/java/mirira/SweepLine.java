package mirira;

import app.graph.Attributes;

/**
 * A data map seen without one element: {@link DefaultingMap} answers nothing for the excluded
 * element and the backing map's value for every other. Written from that caller.
 */
class SweepLine {
    private final Object excluded;
    private final Attributes backing;

    SweepLine(Object excluded, Attributes backing) {
        this.excluded = excluded;
        this.backing = backing;
    }

    static Object excluded(SweepLine line) {
        return line.excluded;
    }

    static Attributes backing(SweepLine line) {
        return line.backing;
    }
}
