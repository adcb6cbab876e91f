package app.geom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.graph.PathIterator;

/**
 * An immutable sequence of points, such as the route of an edge.
 */
public class RouteQuery {
    private final List points;

    public RouteQuery() {
        points = Collections.EMPTY_LIST;
    }

    /**
     * Takes a copy of the list of {@link Distance}s.
     */
    public RouteQuery(List points) {
        this.points = new ArrayList(points);
    }

    public int length() {
        return points.size();
    }

    public Distance getPoint(int i) {
        return (Distance) points.get(i);
    }

    public Distance firstPoint() {
        return points.isEmpty() ? null : (Distance) points.get(0);
    }

    public Distance lastPoint() {
        return points.isEmpty() ? null : (Distance) points.get(points.size() - 1);
    }

    public List getPoints() {
        return Collections.unmodifiableList(points);
    }

    public PathCursor2 pointCursor() {
        return new Cursor();
    }

    public PathIterator cursor() {
        return pointCursor();
    }

    public String toString() {
        return points.toString();
    }

    private final class Cursor implements PathCursor2 {
        private int index;

        public boolean hasCurrent() {
            return index >= 0 && index < points.size();
        }

        public void next() {
            index++;
        }

        public void previous() {
            index--;
        }

        public void rewind() {
            index = 0;
        }

        public void seekLast() {
            index = points.size() - 1;
        }

        public Object getCurrent() {
            return points.get(index);
        }

        public Distance point() {
            return (Distance) points.get(index);
        }

        public int getDegree() {
            return points.size();
        }
    }
}
