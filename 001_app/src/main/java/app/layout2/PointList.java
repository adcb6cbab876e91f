/*
 * Holds an editable polyline as an ordered list of Distance points plus separate start and end
 * points, both Distance.ZERO until set; addPoint and setPoint wrap raw coordinates in new Distance
 * objects.
 */
package app.layout2;

import java.util.ArrayList;

/** Mutable polyline: a list of points together with a start and an end point. */
public class PointList implements Polyline {

    private ArrayList points;
    private app.geom.Distance start;
    private app.geom.Distance end;

    public PointList() {
        this.start = app.geom.Distance.ZERO;
        this.end = app.geom.Distance.ZERO;
        // Initial capacity 5; the list grows past that as points are added.
        points = new ArrayList(5);
    }

    /**
     * Fills a new list separate from p's, so later additions or replacements here leave p
     * unchanged.
     */
    public PointList(Polyline p) {
        this();
        for (int i = 0; i < p.size(); i++) {
            points.add(p.getPoint(i));
        }
        this.start = p.getStart();
        this.end = p.getEnd();
    }

    public int size() {
        return points.size();
    }

    public app.geom.Distance getPoint(int index) {
        return (app.geom.Distance) points.get(index);
    }

    public void setPoint(int index, double x, double y) {
        // The index must already exist (0 to size()-1); ArrayList.set never appends.
        points.set(index, new app.geom.Distance(x, y));
    }

    public void addPoint(double x, double y) {
        points.add(new app.geom.Distance(x, y));
    }

    /**
     * Removes only the listed points; start and end keep their values.
     */
    public void clear() {
        points.clear();
    }

    public app.geom.Distance getStart() {
        return start;
    }

    public app.geom.Distance getEnd() {
        return end;
    }

    public void setStart(app.geom.Distance start) {
        this.start = start;
    }

    public void setEnd(app.geom.Distance end) {
        this.end = end;
    }
}
