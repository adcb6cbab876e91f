package app.layout.tree;

import app.geom.Distance;
import app.geom.Size;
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
	private final SizeAssigner sizeAssigner;

	public EdgeRouteBuilder(final BaseTreeLayouter _owner, final LayoutGraph _graph, final Node _root, final SizeAssigner _sizeAssigner) {
		owner = _owner;
		graph = _graph;
		root = _root;
		sizeAssigner = _sizeAssigner;
	}

	public void routeEdges(final NodeMap w, final NodeMap t, final NodeMap portVis) {
		final int btemp = LayoutFlags.flag;
		// For each group of outgoing edges of the root, an intermediate node
		// is inserted and the edges of the group are moved to start there.
		if(root.getOutDegree() > 0)
		{
			final Attributes groupCenterEdges = graph.getAttributes(LayoutKeys.GROUP_KEY);
			final NodeList centerLevel = EdgeGrouping.outEdgesByGroup(root, groupCenterEdges);
			Node port = null;
			Object lastPortConstraint = null;
			ArcIterator ac = centerLevel.newCursor();
			do
			{
				if(!ac.hasCurrent()) {
					return;
				}
				final Arc actual = ac.arc();
				final Object actualPortConstraint = EdgeGrouping.groupOf(actual, groupCenterEdges);
				if(actualPortConstraint == null || !actualPortConstraint.equals(lastPortConstraint)) {
					lastPortConstraint = actualPortConstraint;
					port = graph.createNode();
					final Arc edge = graph.createEdge(root, port);
					graph.setSourceOffset(edge, graph.getSourceOffset(actual));
					final PortConstraint c = PortConstraint.getSourceConstraint(graph, actual);
					// The new root edge takes over the source offset and port constraint of the
					// first edge in its group.
					owner.getPortConstraintMap().set(edge, c);
					graph.setSize(port, new Size(1.0D, 1.0D));
					w.set(port, SizeAssigner.getAssignedValue(sizeAssigner));
					t.set(port, new EdgeGrouping((byte) 0));
				}
				// The edge is moved to start at the intermediate node, keeping its target, and its
				// target offset is reset to zero.
				graph.changeEdge(actual, port, port.getLastOut(), 0, actual.getTarget(), actual.getPrevTarget(), 1);
				graph.setTargetOffset(actual, Distance.ZERO);
				ac.next();
			} while(btemp == 0);
		}
	}

	/**
	 * Removes the intermediate nodes below the root and lets their outgoing
	 * edges start at the root again.
	 */
	public void finish() {
		final int btemp = LayoutFlags.flag;
		final Node rootNode = root;

		// Iterates over a copy of the children, because intermediate nodes are removed during the
		// loop.
		final NodeIterator nc = new Bundle(rootNode.newNodeCursor()).newCursor();

		do
		{
			if(!nc.hasCurrent()) {
				break;
			}

			final Node actual = nc.node();
			final Arc vPart = actual.getFirstIn();
			final Distance cuv = graph.getSourceOffset(vPart);

			// Each moved edge's path is prefixed with the bends of the old root edge plus the
			// intermediate node's center, so the drawn route is kept.
			final EdgeList byPassCenter = graph.getPathPoints(actual.getFirstIn());
			byPassCenter.add(graph.getCenter(actual));

			Arc arc = actual.getFirstOut();
			do
			{
				if(arc == null) {
					break;
				}
				final Arc oldArc = arc;
				arc = arc.nextOut();

				// The next arc is read before the edge is moved away, since moving it unlinks it
				// from this node's out list.
				graph.changeEdge(oldArc, rootNode, rootNode.getLastOut(), 0, oldArc.getTarget(), oldArc.getPrevTarget(), 1);
				graph.setSourceOffset(oldArc, cuv);

				final EdgeList edges = new EdgeList(byPassCenter);
				final EdgeList uw = graph.getPathPoints(oldArc);
				edges.addAll(uw.cursor());
				graph.setPathPoints(oldArc, edges);
				if (btemp != 0) {
					return;
				}
			} while(true);

			// Delete actual node and move to the next center
			graph.removeNode(actual);
			nc.next();
		} while(btemp == 0);
	}
}
