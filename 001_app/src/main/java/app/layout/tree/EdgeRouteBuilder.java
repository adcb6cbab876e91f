/*
 * Splices a 1×1 intermediate node between the root and each group of the root's outgoing arcs, and
 * later removes those nodes again. routeEdges walks the arcs in outEdgesByGroup order and creates
 * one node for each run of equal group values. Each node gets an edge from the root that takes the
 * first arc's source point and port constraint, and strategies for it are stored in w and t. The
 * arcs of the run are then moved to start at that node. finish needs routeEdges to have run first:
 * it moves every arc back to the root and deletes the nodes.
 */
package app.layout.tree;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.EdgeList;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.NodeMap;
import app.layout2.LayoutGraph;
import app.layout2.LayoutKeys;
import app.layout2.PortConstraint;

class EdgeRouteBuilder implements LayoutStage {

	private final BaseTreeLayouter owner;
	private final LayoutGraph graph;
	private final Node root;
	private final DelegatingPlacer sizeAssigner;

	public EdgeRouteBuilder(final BaseTreeLayouter _owner, final LayoutGraph _graph, final Node _root, final DelegatingPlacer _sizeAssigner) {
		owner = _owner;
		graph = _graph;
		root = _root;
		sizeAssigner = _sizeAssigner;
	}

	public void routeEdges(final NodeMap w, final NodeMap t, final NodeMap portVis) {
		final int btemp = LayoutFlags.debugFlag;
		// For each group of outgoing edges of the root, an intermediate node
		// is inserted and the edges of the group are moved to start there.
		if(root.getOutDegree() > 0)
		{
			final Attributes groupCenterEdges = graph.getAttributes(LayoutKeys.SOURCE_GROUP_KEY);
			// A separate list is used, so the root's new edges and the arcs moved away below do
			// not disturb the iteration.
			final NodeList centerLevel = outEdgesByGroup(root, groupCenterEdges);
			Node port = null;
			Object lastPortConstraint = null;
			ArcIterator ac = centerLevel.newCursor();
			do
			{
				if(!ac.hasCurrent()) {
					return;
				}
				final Arc actual = ac.arc();
				final Object actualPortConstraint = groupCenterEdges == null ? null : groupCenterEdges.get(actual);
				// An ungrouped arc always gets a node of its own. Arcs of one group share a node
				// only because outEdgesByGroup has placed them next to each other.
				if(actualPortConstraint == null || !actualPortConstraint.equals(lastPortConstraint)) {
					lastPortConstraint = actualPortConstraint;
					port = graph.createNode();
					final Arc edge = graph.createEdge(root, port);
					graph.setEdgeSourcePoint(edge, graph.getEdgeSourcePoint(actual));
					final PortConstraint c = PortConstraint.getSourceConstraint(graph, actual);
					owner.getPortConstraintMap().set(edge, c);
					graph.getNodeBox(port).setSize(1.0D, 1.0D);
					final LayoutStrategy secondary = DelegatingPlacer.secondaryOf(sizeAssigner);
					if (secondary != null)
						w.set(port, secondary);
					t.set(port, new EdgeLabelPlacer(EdgeLabelPlacer.position_center, EdgeLabelPlacer.mode_centered));
				}
				graph.changeEdge(actual, port, actual.getTarget());
				graph.setEdgeTargetPoint(actual, Distance.ZERO);
				ac.next();
			} while(btemp == 0);
		}
	}

	/**
	 * Removes the intermediate nodes below the root and lets their outgoing
	 * edges start at the root again.
	 */
	public void finish() {
		final int btemp = LayoutFlags.debugFlag;
		final Node rootNode = root;

		final NodeIterator nc = new Bundle(rootNode.newNodeCursor()).newCursor();

		do
		{
			if(!nc.hasCurrent()) {
				break;
			}

			final Node actual = nc.node();
			// After routeEdges, each child of the root is an intermediate node whose single
			// in-edge is the one from the root.
			final Arc vPart = actual.getFirstIn();
			final Distance cuv = graph.getEdgeSourcePoint(vPart);

			final EdgeList byPassCenter = graph.getEdgePointList(actual.getFirstIn());
			byPassCenter.add(graph.getCenter(actual));

			Arc arc = actual.getFirstOut();
			do
			{
				if(arc == null) {
					break;
				}
				final Arc oldArc = arc;
				// The next arc is read before changeEdge moves oldArc over to the root.
				arc = arc.nextOut();

				graph.changeEdge(oldArc, rootNode, oldArc.getTarget());
				graph.setEdgeSourcePoint(oldArc, cuv);

				// The new route is the bypass edge's points, then the intermediate node's center,
				// then the arc's own points.
				final EdgeList edges = new EdgeList(byPassCenter.iterator());
				final EdgeList uw = graph.getEdgePointList(oldArc);
				edges.addAll(uw);
				graph.setEdgeRoute(oldArc, edges);
				if (btemp != 0) {
					return;
				}
			} while(true);

			// Delete actual node and move to the next center
			graph.removeNode(actual);
			nc.next();
		} while(btemp == 0);
	}

	/**
	 * The out-arcs of the node, those of a group together, groups in the order of their first arc;
	 * arcs without a group stay where they are.
	 */
	static NodeList outEdgesByGroup(final Node node, final Attributes groups) {
		final NodeList result = new NodeList();
		final java.util.Map byGroup = new java.util.LinkedHashMap();
		for (Arc a = node.getFirstOut(); a != null; a = a.nextOut()) {
			final Object group = groups == null ? null : groups.get(a);
			final Object key = group == null ? (Object) a : group;
			java.util.List list = (java.util.List) byGroup.get(key);
			if (list == null)
				byGroup.put(key, list = new java.util.ArrayList());
			list.add(a);
		}
		// Example: arcs a(g1), b(none), c(g1), d(g2) come out as a, c, b, d, so routeEdges gives
		// three nodes: {a, c}, {b} and {d}.
		for (java.util.Iterator it = byGroup.values().iterator(); it.hasNext(); )
			result.addAll((java.util.List) it.next());
		return result;
	}
}
