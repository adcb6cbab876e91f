package layout.balanced;

import java.util.Comparator;

import app.graph.Arc;
import app.layout2.PortConstraint;

/**
 * The source-side twin of {@link PrioritizedComparator}: arcs whose source label is marked sort
 * ahead of all others; two marked arcs are ordered by the secondary comparator, two unmarked ones
 * by the primary one.
 */
class LeftComparator implements Comparator {
    private final EdgeLayoutEngine engine;
    private final Comparator primary;
    private final Comparator secondary;

    LeftComparator(EdgeLayoutEngine engine, Comparator primary, Comparator secondary) {
        this.engine = engine;
        this.primary = primary;
        this.secondary = secondary;
    }

    public int compare(Object a, Object b) {
        PortConstraint al = engine.sourceLabelOf((Arc) a);
        PortConstraint bl = engine.sourceLabelOf((Arc) b);
        boolean am = al != null && al.isStrong();
        boolean bm = bl != null && bl.isStrong();
        if (am && bm)
            return secondary.compare(a, b);
        if (am != bm)
            return am ? -1 : 1;
        return primary.compare(a, b);
    }
}
