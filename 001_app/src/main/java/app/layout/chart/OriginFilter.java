package app.layout.chart;

import app.layout2.CoreLayouter;
import app.config.AbstractFilter;
import app.graph.Arc;
import app.graph.Attributes;
import app.graph.IntMap;

/**
 * <code>OriginFilter</code> is an <code>AbstractFilter</code> which accepts
 * edges depending on the selection origin, the selected nodes and the group
 * borders.
 */
class OriginFilter
	extends AbstractFilter {
	private final byte selectionOrigin;
	private final Attributes selectionOrigins;
	private final Attributes selectedNodes;
	private final IntMap groupBorders;
	private final CoreLayouter nodePair;

	/**
	 * Creates a new <code>OriginFilter</code> for the given selection data and
	 * the specified <code>NodePair</code>.
	 */
	OriginFilter(CoreLayouter nodePair,byte selectionOrigin,Attributes selectionOrigins,
		Attributes selectedNodes, IntMap groupBorders) {
		this.nodePair = nodePair;
		this.selectionOrigin = selectionOrigin;
		this.selectionOrigins = selectionOrigins;
		this.selectedNodes = selectedNodes;
		this.groupBorders = groupBorders;
	}

	/**
	 * Returns true if the filter accepts the giving <code>edge</code>.
	 */
	public boolean getBool(Object key) {
		Arc arc = (Arc) key;
		// Origin 2 first requires the arc itself to be marked in selectionOrigins, and still
		// applies the group border test below.
		if (selectionOrigin == 2) {
			if (!selectionOrigins.getBool(arc))
				return false;
		}
		// Origin 4 needs at least one selected end and skips the group border test. Every other
		// origin rejects arcs whose source is marked in groupBorders.
		if (selectionOrigin == 4) {
			if (!selectedNodes.getBool(arc.getSource())
				&& !selectedNodes.getBool(arc.getTarget()))
				return false;
		} else {
			if (groupBorders.getBool(arc.getSource()))
				return false;
		}

		return true;
	}
}
