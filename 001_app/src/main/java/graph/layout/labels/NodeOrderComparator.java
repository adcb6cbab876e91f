package graph.layout.labels;

import java.util.Comparator;

import app.graph.Node;

/**
 * Comparator used to order nodes by increasing in-degree and decreasing out-degree.
 *
 */

class NodeOrderComparator implements Comparator {
	
	private final NodeGrouper grouper;
	
	NodeOrderComparator(NodeGrouper grouper) { this.grouper = grouper; }

	public int compare(Object node1, Object node2) {
		
		Node _node1 = (Node) node1;
		Node _node2 = (Node) node2;
		
		//--by increasing in-degree followed by decreasing out-degree--
		if (_node1.getInDegree() < _node2.getInDegree()) return -1;
		else if (_node1.getInDegree() > _node2.getInDegree()) return 1;
		
		if (_node1.getOutDegree() < _node2.getOutDegree()) return 1;
		else if (_node1.getOutDegree() > _node2.getOutDegree()) return -1;
		
		// Nodes with equal in- and out-degree compare as 0, so the stable Collections.sort keeps
		// their earlier order.
		return 0;
	}
}
