/*
 * Temporarily moves a parent node's outgoing edges onto a 1x1 collector node, so the layout sees a
 * single edge from the parent, and later moves them back. routeEdges must run before finish. It
 * creates the collector, moves the edges and stores the parent-to-collector edge in pendingEdge.
 * finish uses that edge's route as a shared prefix for every moved edge and then deletes the
 * collector. If routeEdges moves no edge, the collector is removed at once and pendingEdge stays
 * null, so finish does nothing.
 */
package app.layout.tree;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.EdgeList;
import app.graph.Node;
import app.graph.NodeList;
import app.graph.NodeMap;
import app.geom.Distance;
import app.layout2.LayoutGraph;
import app.layout2.NodeLayout;
import java.util.Comparator;

class ChildPlacer implements LayoutStage {
	/**
	 * Action stored for the collector in replacementNodes; built here as a centered
	 * EdgeLabelPlacer.
	 */
	final ItemAction nodeBounds;
	
	private final LayoutGraph graph;
	
	private final Node parentNode;
	/**
	 * Edge from parentNode to the collector; non-null only after routeEdges moved at least one
	 * edge.
	 */
	private Arc pendingEdge;
	
	private final ListNode owner;
	
	ChildPlacer(ListNode owner, LayoutGraph graph, Node parentNode) {
		this.owner = owner;
		this.nodeBounds = new EdgeLabelPlacer(EdgeLabelPlacer.position_center, EdgeLabelPlacer.mode_centered);
		this.graph = graph;
		this.parentNode = parentNode;
	}

	// Moves the parent's outgoing edges to a temporary collector node.
	public void routeEdges(NodeMap childEdges, NodeMap replacementNodes, NodeMap layerMembers) {
		Node collector = this.graph.createNode();
		NodeLayout nodeBox = this.graph.getNodeBox(collector);
		// A 1x1 box at (-0.5, -0.5) puts the collector's center at the origin.
		nodeBox.setSize(1.0D, 1.0D);
		nodeBox.setLocation(-0.5D, -0.5D);
		replacementNodes.set(collector, this.nodeBounds);
		
		// Out-edges whose target is flagged true here stay on the parent; when the attribute is
		// absent, every out-edge moves.
		Attributes unrouted = this.graph.getAttribute(ListNode.MARK_KEY);
		
		if (this.parentNode.getOutDegree() > 0) {
			// The parent's comparator moves to the collector, since the collector now owns the
			// edges it ordered, and the parent gets a ZeroComparator.
			Comparator originalComparator = (Comparator)layerMembers.get(this.parentNode);
			layerMembers.set(this.parentNode, new ZeroComparator());
			layerMembers.set(collector, originalComparator);
			
			if (originalComparator == null) {
				for (Arc edge = this.parentNode.getFirstOut(); edge != null; ) {
					// nextOut is read before changeEdge gives the edge a new source, so the walk
					// keeps following the parent's list.
					Arc next = edge.nextOut();
					if (unrouted == null || !unrouted.getBool(edge.getTarget()))
						this.graph.changeEdge(edge, collector, edge.getTarget());
					
					edge = next;
				}
			} else {
				// Edges are gathered and sorted first, so they are moved to the collector in
				// comparator order.
				NodeList out = new NodeList();
				
				for (Arc edge = this.parentNode.getFirstOut(); edge != null; ) {
					Arc next = edge.nextOut();
					if (unrouted == null || !unrouted.getBool(edge.getTarget()))
						out.add(edge);
					
					edge = next;
				}
				
				out.sort(originalComparator);
				
				for (ArcIterator it = out.listCursor(); it.hasCurrent(); it.next()) {
					this.graph.changeEdge(it.getNode(), collector, it.getNode().getTarget());
				}
				
				// Re-sorts the out-edges left on the parent, which include the parent-to-collector
				// edge added later.
				this.parentNode.sortOut(originalComparator);
			}
		}
			
		// The parent-to-collector edge is only created when some edge actually moved.
		if (collector.getOutDegree() > 0) {
			this.pendingEdge = this.graph.createEdge(this.parentNode, collector);
			childEdges.set(collector, ListNode.getDummy(this.owner));
		} else {
			this.graph.removeNode(collector);
			childEdges.set(collector, ListNode.getDummy(this.owner));
		}
	}

	// Moves the collector's edges back to the parent and prefixes their routes with the collector's route.
	public void finish() {
		// Nothing was moved, or routeEdges never ran.
		if (this.pendingEdge == null)
			return;
		
		Node collector = this.pendingEdge.getTarget();
		
		// The bends of the parent-to-collector edge, followed by the collector's center, form the
		// prefix that each restored edge's route starts with.
		Distance srcPt = this.graph.getEdgeSourcePoint(this.pendingEdge);
		EdgeList route = this.graph.getEdgePointList(this.pendingEdge);
		route.add(this.graph.getCenter(collector));
		
		Arc edge = collector.getFirstOut();
		while (edge != null) {
			Arc next = edge.nextOut();
			this.graph.changeEdge(edge, this.parentNode, edge.getTarget());
			// Each edge gets its own copy of the prefix, followed by its own bends, so no two
			// edges share one list.
			EdgeList appendedRoute = new EdgeList(route.iterator());
			appendedRoute.addAll(this.graph.getEdgePointList(edge));
			this.graph.setEdgeRoute(edge, appendedRoute);
			// Every restored edge starts at the point where the parent-to-collector edge started.
			this.graph.setEdgeSourcePoint(edge, srcPt);
			edge = next;
		}
			
		this.graph.removeNode(collector);
	}
}
