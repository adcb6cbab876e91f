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

    /**
     * A new list of the points, free to change.
     */
    public List toList() {
        return new ArrayList(points);
    }

    public PathPointCursor pointCursor() {
        return new Cursor();
    }

    public PathPointCursor cursor() {
        return pointCursor();
    }

    public PathPointCursor points() {
        return pointCursor();
    }

    public int size() {
        return points.size();
    }

    /**
     * The same points in the other order.
     */
    public RouteQuery reversed() {
        List list = new ArrayList(points);
        Collections.reverse(list);
        return new RouteQuery(list);
    }

    /**
     * A cursor over the segments between consecutive points.
     */
    public PathCursor segmentCursor() {
        return new Segments();
    }

    public PathCursor newCursor() {
        return segmentCursor();
    }

    public PathCursor openCursor() {
        return segmentCursor();
    }

    public PathCursor getSegments() {
        return segmentCursor();
    }

    public PathCursor getCursor() {
        return segmentCursor();
    }

    public int getSegmentCount() {
        return Math.max(0, points.size() - 1);
    }

    public SweepInput getSegment(int i) {
        return new SweepInput(getPoint(i), getPoint(i + 1));
    }

    public String toString() {
        return points.toString();
    }

    /**
     * A position among the first count elements.
     */
    private abstract class IndexCursor implements PathIterator {
        int index;

        abstract int count();

        public boolean hasCurrent() {
            return index >= 0 && index < count();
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
            index = count() - 1;
        }

        public int getDegree() {
            return count();
        }
    }

    private final class Cursor extends IndexCursor implements PathPointCursor {
        int count() {
            return points.size();
        }

        public Distance getCurrent() {
            return (Distance) points.get(index);
        }

        public Distance point() {
            return (Distance) points.get(index);
        }
    }

    private final class Segments extends IndexCursor implements PathCursor {
        int count() {
            return Math.max(0, points.size() - 1);
        }

        public SweepInput getCurrent() {
            return RouteQuery.this.getSegment(index);
        }
    }
}
