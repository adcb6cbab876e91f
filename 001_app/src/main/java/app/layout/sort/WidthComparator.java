package app.layout.sort;

import java.util.Comparator;

import app.config.ArraySorter;
import app.graph.Node;
import app.layout2.LayoutGraph;
import app.layout2.NodeLayout;

/**
 * Compares two {@link Node}s by the width of their node layout.
 */
class WidthComparator implements Comparator {
    /*============================================================
     * CONSTRUCTOR
     *============================================================*/

	WidthComparator(LayoutGraph layout) {
		// The layout is held for the comparator's lifetime and queried on every comparison.
		this.layout = layout;
	}
    /*============================================================
     * PRIVATE DATA MEMBERS
     *============================================================*/

	private final LayoutGraph layout;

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
		// are used without a null check. Ties in width compare as zero, so a stable sort leaves
		// equally wide nodes in their incoming order.
		return ArraySorter.compare(p1.getWidth(), p2.getWidth());
	}
}
