/*
 * Pairs a payload with start and end points, and classifies the two points against a sweep x.
 */
package app.layout.chart;

import app.geom.Distance;

class ScanPosition
{
    static final byte BOTH_BEFORE = 0,
        START_BEFORE = 1,
        END_BEFORE = 2,
        NEITHER_BEFORE = 3;

    Object payload;
    Distance start, end;
    int index;

    ScanPosition(Object payload, Distance start, Distance end)
    {
        this.payload = payload;
        this.start = start;
        this.end = end;
    }

    /**
     * Only points strictly left of x count as before: start.x 2 and end.x 8 at x 5 give
     * START_BEFORE, while a start.x of 5 at x 5 does not count.
     */
    byte regionOf(double x)
    {
        if (start.x < x)
        {
            if (end.x < x)
                return BOTH_BEFORE;

            return START_BEFORE;
        }

        if (end.x < x)
            return END_BEFORE;

        return NEITHER_BEFORE;
    }
}
