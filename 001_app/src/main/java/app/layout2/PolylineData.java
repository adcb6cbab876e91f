/*
 * Pairs an array of points with a flag marking the polyline as closed.
 */
package app.layout2;

import app.geom.Distance;

class PolylineData {
    Distance[] points;
    boolean closed;

    public PolylineData(Distance[] points, boolean closed) {
        this.points = points;
        this.closed = closed;
    }
}
