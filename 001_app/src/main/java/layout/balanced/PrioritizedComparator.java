/*
 * Orders arcs by the target-end label the engine reports. Arcs whose label is strong sort before
 * all others, pairs of strong arcs go to the secondary comparator, and pairs of non-strong ones,
 * including arcs with null labels, go to the primary.
 */
package layout.balanced;

import java.util.Comparator;

import app.config.Tagged;
import app.graph.Arc;
import app.layout2.PortConstraint;

class PrioritizedComparator implements Comparator, Tagged {
    Comparator primary;
    Comparator secondary;
    private final EdgeLayoutEngine engine;

    PrioritizedComparator(final EdgeLayoutEngine engine, final Comparator primary, final Comparator secondary) {
        super();
        this.engine = engine;
        this.primary = primary;
        this.secondary = secondary;
    }

    public int compare(final Object a, final Object b) {
        final Arc ae = (Arc) a;
        final Arc be = (Arc) b;

        final PortConstraint al = engine.targetLabelOf(ae);
        final PortConstraint bl = engine.targetLabelOf(be);

        //If the labels are both marked
        //Use the secondary comparison.
        if (al != null && al.isStrong()) {
            // In a mixed pair, a strong a returns -1 without asking either comparator, and the
            // mirror case below returns 1.
            if (bl != null && bl.isStrong()) {
                return secondary.compare(a, b);
            } else {
                return -1;
            }
        } else if (bl != null && bl.isStrong()) {
            return 1;
        } else {
            //Use the primary comparison.
            return primary.compare(a, b);
        }
    }
}
