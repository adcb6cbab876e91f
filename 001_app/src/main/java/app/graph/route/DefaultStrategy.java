package app.graph.route;

import app.geom.Rect;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The default partition of the routing area (the LabelGraph that DefaultLabelingStrategy hands its
 * strategy): arrange cuts the area at the borders of the registered entries (boxes with a payload)
 * into a grid of cells (EdgeData owned by this partition), so that each cell lies wholly inside or
 * wholly outside each entry. MinXComparator and MinYComparator order its entries along one axis.
 * Its cells answer a query for a box straight from their bounds.
 */
class DefaultStrategy implements ScanItem, LabelGraph {
    private final List cells = new ArrayList();
    /** The entries of the last arrange, in their order, and for each the cells it covers. */
    private final Map covered = new LinkedHashMap();
    private Rect bounds;

    /** Whether two partition cells overlap (cells that only share a border do not). */
    static boolean cellsIntersect(EdgeData a, EdgeData b) {
        return a.getX() < b.getRight() && b.getX() < a.getRight()
                && a.getY() < b.getBottom() && b.getY() < a.getBottom();
    }

    /**
     * Partitions the area: its sides and the entries' sides inside it cut it along x and y. A
     * second call starts over.
     */
    public void arrange(List entries, Rect area) {
        reset();
        bounds = area;
        double[] xs = cuts(area.getX(), area.getMaxX(), entries, true);
        double[] ys = cuts(area.getY(), area.getMaxY(), entries, false);
        for (int i = 0; i + 1 < xs.length; i++) {
            for (int j = 0; j + 1 < ys.length; j++) {
                cells.add(new EdgeData(xs[i], ys[j], xs[i + 1] - xs[i], ys[j + 1] - ys[j], this));
            }
        }
        for (Iterator it = entries.iterator(); it.hasNext(); ) {
            WeightedEntry entry = (WeightedEntry) it.next();
            List inside = new ArrayList();
            for (Iterator c = cells.iterator(); c.hasNext(); ) {
                EdgeData cell = (EdgeData) c.next();
                if (cell.getBounds().intersects(entry.getBounds())) {
                    inside.add(cell);
                }
            }
            covered.put(entry, inside);
        }
    }

    private static double[] cuts(double low, double high, List entries, boolean alongX) {
        TreeSet values = new TreeSet();
        values.add(low);
        values.add(high);
        for (Iterator it = entries.iterator(); it.hasNext(); ) {
            Rect r = ((WeightedEntry) it.next()).getBounds();
            double[] sides = alongX ? new double[] {r.getX(), r.getMaxX()} : new double[] {r.getY(), r.getMaxY()};
            for (int i = 0; i < 2; i++) {
                if (sides[i] > low && sides[i] < high) {
                    values.add(sides[i]);
                }
            }
        }
        double[] result = new double[values.size()];
        int i = 0;
        for (Iterator it = values.iterator(); it.hasNext(); ) {
            result[i++] = ((Double) it.next()).doubleValue();
        }
        return result;
    }

    /**
     * Adds an entry after the arrange: it covers the cells its box meets, which are not cut again
     * at its borders. The partition's cells carry no weights, so the weight is not kept.
     */
    void apply(WeightedEntry entry, double weight) {
        covered.put(entry, queryDirect(entry.getBounds()));
    }

    /** The cells an entry covers (none for an entry that was not arranged). */
    public List itemsOf(WeightedEntry entry) {
        List inside = (List) covered.get(entry);
        return inside == null ? new ArrayList() : new ArrayList(inside);
    }

    /** The entries that cover the cell. */
    public List nodesOf(EdgeData cell) {
        List result = new ArrayList();
        for (Iterator it = covered.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            if (((List) e.getValue()).contains(cell)) {
                result.add(e.getKey());
            }
        }
        return result;
    }

    /** The cells that share a stretch of border with the cell. */
    public List edgesOf(EdgeData cell) {
        List result = new ArrayList();
        for (Iterator it = cells.iterator(); it.hasNext(); ) {
            EdgeData other = (EdgeData) it.next();
            boolean besideX = (other.getRight() == cell.getX() || other.getX() == cell.getRight())
                    && other.getY() < cell.getBottom() && cell.getY() < other.getBottom();
            boolean besideY = (other.getBottom() == cell.getY() || other.getY() == cell.getBottom())
                    && other.getX() < cell.getRight() && cell.getX() < other.getRight();
            if (besideX || besideY) {
                result.add(other);
            }
        }
        return result;
    }

    public List itemsIn(Rect box) {
        return queryDirect(box);
    }

    public Rect getBounds() {
        return bounds;
    }

    public LabelGraph getSource() {
        return this;
    }

    public void reset() {
        cells.clear();
        covered.clear();
        bounds = null;
    }

    /** The cells whose bounds meet the given box. */
    List queryDirect(Rect area) {
        List result = new ArrayList();
        for (Iterator it = cells.iterator(); it.hasNext(); ) {
            EdgeData cell = (EdgeData) it.next();
            if (cell.getBounds().intersects(area)) {
                result.add(cell);
            }
        }
        return result;
    }
}
