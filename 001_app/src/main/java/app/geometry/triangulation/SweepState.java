package app.geometry.triangulation;

import java.util.ArrayList;
import java.util.List;

import app.geometry.GeometryKernel;
import app.geometry.Point2;

/**
 * The state of the sweep line: the edge records it crosses, ordered from the top down. At each
 * event point gather takes out the records that run through the point, attach marks those that end
 * there, close puts the others back in their order after the point, and link adds the records
 * starting there.
 */
class SweepState {
    private final DelaunayTriangulator owner;
    private final RankComparator order;
    private final List records = new ArrayList();
    private final List gathered = new ArrayList();
    private final List ended = new ArrayList();

    SweepState(DelaunayTriangulator owner, RankComparator order) {
        this.owner = owner;
        this.order = order != null ? order : new RankComparator(owner);
    }

    private GeometryKernel kernel() {
        return DelaunayTriangulator.predicatesOf(owner);
    }

    /**
     * Takes the records running through the point out of the line and hands them over in found;
     * side gets the record just above them and the one just below.
     */
    void gather(Point2 point, List found, EdgeRecord[] side) {
        found.clear();
        gathered.clear();
        ended.clear();
        int first = -1, last = -1;
        for (int i = 0; i < records.size(); i++) {
            EdgeRecord r = (EdgeRecord) records.get(i);
            if (kernel().orientation(r.start, r.end, point) == 0) {
                if (first < 0)
                    first = i;
                last = i;
            }
        }
        if (first < 0) {
            // No record runs through the point: it lies between the last record above it and the
            // first one below it.
            int below = 0;
            while (below < records.size()) {
                EdgeRecord r = (EdgeRecord) records.get(below);
                if (kernel().orientation(r.start, r.end, point) > 0)
                    break;
                below++;
            }
            side[0] = below > 0 ? (EdgeRecord) records.get(below - 1) : null;
            side[1] = below < records.size() ? (EdgeRecord) records.get(below) : null;
            return;
        }
        side[0] = first > 0 ? (EdgeRecord) records.get(first - 1) : null;
        side[1] = last + 1 < records.size() ? (EdgeRecord) records.get(last + 1) : null;
        for (int i = first; i <= last; i++)
            gathered.add(records.get(i));
        records.subList(first, last + 1).clear();
        found.addAll(gathered);
    }

    /**
     * Marks a record that ends at the current point: close leaves it out.
     */
    void attach(EdgeRecord record) {
        ended.add(record);
    }

    /**
     * Puts the gathered records that go on past the point back into the line.
     */
    void close(Point2 point) {
        for (int i = 0; i < gathered.size(); i++) {
            EdgeRecord r = (EdgeRecord) gathered.get(i);
            if (!ended.contains(r))
                insert(point, r);
        }
        gathered.clear();
        ended.clear();
    }

    /**
     * Adds a record that starts at the point.
     */
    void link(Point2 point, EdgeRecord record) {
        insert(point, record);
    }

    private void insert(Point2 point, EdgeRecord record) {
        order.setSource(point);
        int i = 0;
        while (i < records.size() && order.compare(record, records.get(i)) >= 0)
            i++;
        records.add(i, record);
    }

    /**
     * The record just below the given one, or null.
     */
    EdgeRecord resolve(EdgeRecord record) {
        int i = records.indexOf(record);
        return i >= 0 && i + 1 < records.size() ? (EdgeRecord) records.get(i + 1) : null;
    }

    /**
     * The record just above the given one, or null.
     */
    EdgeRecord resolveOther(EdgeRecord record) {
        int i = records.indexOf(record);
        return i > 0 ? (EdgeRecord) records.get(i - 1) : null;
    }
}
