/*
 * Holds a layout, routing flags and an edge list. On each call it returns a new NodeList built
 * from that list and sorted by a fresh EdgeComparator made from the layout and flags.
 */
package app.layout.chart;

import app.graph.NodeList;
import app.layout2.LayoutGraph;

class SortedEdgeView {
	  
	  LayoutGraph layout;
	  
	  RoutingFlags layoutOptions;

	private NodeList edges;
	
	public SortedEdgeView(LayoutGraph zl, NodeList ez, RoutingFlags ld) {
		layout = zl;
		layoutOptions = ld;
		edges = ez;
	}
	
	public NodeList sortedEdges() {
	    EdgeComparator edgeComp = new EdgeComparator(layout, layoutOptions);
	    NodeList sortedEdges = new NodeList(edges);
	    sortedEdges.sort(edgeComp);
	    return sortedEdges;
	  }
}
