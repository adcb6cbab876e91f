package app.layout2;

import app.geom.Distance;

/**
 * The path of an edge in a layout: its bend points, and its start and end points, which are kept
 * relative to the centers of the edge's source and target nodes.
 */
public interface Polyline {
    public int size();

    public Distance getPoint(int index);

    public void setPoint(int index, double x, double y);

    public void addPoint(double x, double y);

    public void clear();

    public Distance getStart();

    public Distance getEnd();

    public void setStart(Distance start);

    public void setEnd(Distance end);

    default int pointCount() {
        return size();
    }

    default int getPointCount() {
        return size();
    }

    default void clearPoints() {
        clear();
    }

    default Distance getSourcePoint() {
        return getStart();
    }

    default Distance getTargetPoint() {
        return getEnd();
    }

    default void setSourcePoint(Distance p) {
        setStart(p);
    }

    default void setTargetPoint(Distance p) {
        setEnd(p);
    }
}
