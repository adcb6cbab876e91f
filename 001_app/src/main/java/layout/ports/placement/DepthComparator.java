package layout.ports.placement;

import app.config.ArraySorter;
import app.geom.Distance;
import app.graph.Arc;
import app.layout2.LayoutGraph;
import java.util.Comparator;

/**
 * Orders arcs ascending by the value (y) of the target anchor computed for each. The anchor is
 * computed again on every comparison.
 */
class DepthComparator implements Comparator {
	private final LayoutGraph graph;

    DepthComparator(final LayoutGraph graph) {
        this.graph = graph;
    }

	public int compare(final Object object, final Object object2) {
		final Arc arc = (Arc)object;
		final Arc arc2 = (Arc)object2;
		final Distance computeTargetAnchor = this.graph.computeTargetAnchor(arc);
		final Distance computeTargetAnchor2 = this.graph.computeTargetAnchor(arc2);
		return ArraySorter.compare(computeTargetAnchor.y, computeTargetAnchor2.y);
	}
}
