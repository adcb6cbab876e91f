package app.layout.sort;

import java.util.Comparator;

import app.config.ArraySorter;
import app.graph.Node;
import app.layout2.LayoutGraph;
import app.layout2.NodeLayout;

/**
 * Compares two {@link Node}s by the center x coordinate of their node layout.
 */
class CenterXComparator implements Comparator {

	CenterXComparator(LayoutGraph layout) {
		this.layout = layout;
	}

	/*============================================================
	 * INTERFACE ..... Comparator
	 *============================================================*/

	/**** INTERFACE METHOD ****
	 * Compares two objects.
	 */
	public int compare(Object obj1, Object obj2) {
		NodeLayout p1 = layout.getNodeLayout(((Node) obj1));
		NodeLayout p2 = layout.getNodeLayout(((Node) obj2));
		// Both nodes must already have a layout in this graph, since the results of getNodeLayout
		// are used without a null check. Equal centers compare as zero, so tied nodes keep
		// whatever order the sort gives them.
		return ArraySorter.compare(p1.getX() + p1.getWidth() / 2, p2.getX() + p2.getWidth() / 2);
	}
	
	private final LayoutGraph layout;
}
