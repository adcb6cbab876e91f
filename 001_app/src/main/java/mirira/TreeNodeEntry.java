package mirira;

import java.util.Comparator;

import app.geom.Distance;
import app.geom.SweepInput;

/**
 * A guide line of the partial layout: a horizontal or vertical line through a position that lines a
 * node up with another, with the score of that line (lower is better). Where two guide lines
 * cross, a node may be put.
 */
class TreeNodeEntry extends SweepInput {
    /** Orders guide lines by their start point, x first; lines starting at one point are one. */
    static final Comparator BY_POSITION = new Comparator() {
        public int compare(Object a, Object b) {
            Distance p = ((TreeNodeEntry) a).getStart(), q = ((TreeNodeEntry) b).getStart();
            int c = Double.compare(p.x, q.x);
            return c != 0 ? c : Double.compare(p.y, q.y);
        }
    };

    private final int weight;

    TreeNodeEntry(Distance start, Distance end, int weight) {
        super(start, end);
        this.weight = weight;
    }

    int getWeight() {
        return weight;
    }

    /**
     * Whether the line comes from a node of the partial part. GuideLineFinder draws its lines
     * through the fixed nodes only, so none is.
     */
    boolean isPartial() {
        return false;
    }
}
