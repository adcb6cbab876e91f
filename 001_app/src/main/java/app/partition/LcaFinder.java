package app.partition;

import app.graph.Node;

/**
 * Finds the lowest common ancestor (LCA) of two nodes in a tree.
 */
class LcaFinder {
	private final Node start;
	private final Node end;
	private Node lca;
	private Node startWalker;
	private Node endWalker;
	private final NodeMapper treeIndex;

	LcaFinder(NodeMapper treeIndex, Node start, Node end) {
		this.treeIndex = treeIndex;
		this.start = start;
		this.end = end;
		findLca();
	}

	/**
	 * Both nodes must be in the same tree, where each node's first incoming edge leads to its
	 * parent. The deeper node is lifted to the same depth, then both go up together.
	 */
	private void findLca() {
		boolean stop = Flags.stop;
		if (start == end) {
			lca = start;
		} else {
			Node a = start;
			startWalker = a;
			Node b = end;
			endWalker = b;

			while (treeIndex.depth(a) < treeIndex.depth(b)) {
				b = b.getFirstIn().source();
				endWalker = b;
				if (stop)
					break;
			}
			while (treeIndex.depth(a) > treeIndex.depth(b)) {
				a = a.getFirstIn().source();
				startWalker = a;
				if (stop)
					return;
				if (stop)
					break;
			}
			// At equal depth, both walkers meet at the first shared ancestor.
			while (a != b) {
				a = a.getFirstIn().source();
				startWalker = a;
				b = b.getFirstIn().source();
				endWalker = b;
				if (stop)
					break;
			}
			lca = a;
		}
	}

	/**
	 * Returns the lowest common ancestor.
	 */
	public Node getLca() {
		return lca;
	}

	/**
	 * Returns the last node reached while walking up from the start node.
	 */
	public Node getStartWalker() {
		return startWalker;
	}

	/**
	 * Returns the last node reached while walking up from the end node.
	 */
	public Node getEndWalker() {
		return endWalker;
	}
}
