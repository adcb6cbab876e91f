/*
 * A comparable key that orders nodes by the horizontal centre of their layout box and breaks ties
 * with the index given to the constructor.
 */
package layout.ports.placement;

import app.config.ArraySorter;
import app.graph.Node;
import app.layout2.LayoutGraph;
import app.layout2.NodeLayout;

class NodeCenterKey implements Comparable {
	private final LayoutGraph layoutGraph;
	private final Node node;
	private int index;

	public NodeCenterKey(final LayoutGraph layoutGraph, final Node node, final int index) {
		this.layoutGraph = layoutGraph;
		this.node = node;
		this.index = index;
	}

	@Override
	public int compareTo(final Object o) {
		final NodeCenterKey other = (NodeCenterKey)o;
		// A key with a null node sorts before any key with a node, and two such keys compare
		// equal.
		if (this.node == null) {
			return (o == this || other.node == null) ? 0 : -1;
		}
		if (other.node == null) {
			return 1;
		}
		final NodeLayout nodeBox = this.layoutGraph.getNodeLayout(this.node);
		final NodeLayout nodeBox2 = this.layoutGraph.getNodeLayout(other.node);
		// Centre is x plus half the width: a box at x 10 of width 20 and one at x 15 of width 10
		// both centre at 20, so the lower index comes first.
		final int compare = ArraySorter.compare(nodeBox.getX() + nodeBox.getWidth() * 0.5,
				nodeBox2.getX() + nodeBox2.getWidth() * 0.5);
		if (compare == 0) {
			return ArraySorter.compare(this.index, other.index);
		}
		return compare;
	}
}
