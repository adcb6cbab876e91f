package app.layout.chart;

import app.layout2.CoreLayouter;
import app.config.AbstractFilter;
import app.graph.Arc;
import app.graph.Attributes;

/**
 * <code>SelectedEdgeFilter</code> accepts <code>Arc</code>s with at least one
 * end in <code>selectedNodes</code>, or all <code>Arc</code>s if there is no
 * selection.
 */
class SelectedEdgeFilter
	extends AbstractFilter {
	private final Attributes selectedNodes;
	private final CoreLayouter labelMath;

	/**
	 * Creates a new <code>SelectedEdgeFilter</code>.
	 */
	SelectedEdgeFilter(CoreLayouter labelMath, Attributes selectedNodes) {
		this.labelMath = labelMath;
		this.selectedNodes = selectedNodes;
	}

	/**
	 * Returns true if there is no selection or if source or target is in
	 * <code>selectedNodes</code>.
	 */
	public boolean getBool(Object pKey) {
		Arc arc = (Arc)pKey;
		// A null selection means no filtering, so every arc passes. Otherwise one selected end is
		// enough, and a non-Arc key throws.
		if (selectedNodes == null) {
			return true;
		} else {
			return selectedNodes.getBool(arc.getSource())
				|| selectedNodes.getBool(arc.getTarget());
		}
	}
}
