/*
 * Static helpers that read and change selection state held by an EditableValue. They dispatch on
 * item type (node, arc, bend, model element, port) and build set views over that state.
 * collectConnected uses the graph's GraphContext to walk group nesting and gathers three things:
 * unselected members of selected groups, unselected ancestor groups of selected nodes, and edges
 * that lie inside those groups.
 */
package app.overlay;

import app.config.NodePredicate;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.group.GraphContext;

public abstract class SelectionHelper {
	/**
	 * Together with abstract, this keeps the class from being instantiated; only its static
	 * members are used.
	 */
	private SelectionHelper() {
	}

	/**
	 * Nodes and arcs are checked through isNodeFlagged and isArcFlagged, and the other three types
	 * through isSelectable. Any other type, or null, gives false.
	 */
	public static boolean isSelectableItem(EditableValue h, Object item) {
		return ((item instanceof Node) && (h.isNodeFlagged((Node) item))) ||
			   ((item instanceof Arc) && (h.isArcFlagged((Arc) item))) ||
			   ((item instanceof Bend) && (h.isSelectable((Bend) item))) ||
			   ((item instanceof ModelElement) && (h.isSelectable((ModelElement) item))) ||
			   ((item instanceof NodePort) && (h.isSelectable((NodePort) item)));
	}

	/**
	 * The first matching type check wins; an item of any other type, or null, is ignored.
	 */
	public static void setItemSelected(EditableValue h, Object item, boolean value) {
		if (item instanceof Node) {
			h.setSelected((Node) item, value);
			return;
		}
		if (item instanceof Arc) {
			h.setSelected((Arc) item, value);
			return;
		}
		if (item instanceof Bend) {
			h.setSelected((Bend) item, value);
			return;
		}
		if (item instanceof ModelElement) {
			h.setSelected((ModelElement) item, value);
			return;
		}
		if (item instanceof NodePort) {
			h.setSelected((NodePort) item, value);
		}
	}

	/**
	 * Selects every node in h and, through selectSubtree, the connector edges of each node's loop
	 * arcs.
	 */
	public static void visitAllItems(EditableValue h) {
		for (NodeIterator it = h.nodes(); it.hasCurrent(); it.next()) {
			selectSubtree(h, it.getFirst());
		}
	}

	/**
	 * Selects n, then goes over the arcs from n.newReverseCursor() and selects every connector
	 * edge of each loop arc; edges of non-loop arcs are left as they were.
	 */
	public static void selectSubtree(EditableValue h, Node n) {
		h.setSelected(n, true);
		for (ArcIterator it = n.newReverseCursor(); it.hasCurrent(); it.next()) {
			Arc a = it.getNode();
			if (a.isLoop()) {
				for (NodeEdgeIterator eit = h.getConnector(a).edgeIterator();
					 eit.hasCurrent(); eit.next()) {
					h.setSelected(eit.getCurrent(), true);
				}
			}
		}
	}

	/**
	 * Same walk as selectSubtree, but with false: deselects n and the connector edges of its loop
	 * arcs.
	 */
	public static void deselectSubtree(EditableValue h, Node n) {
		h.setSelected(n, false);
		for (ArcIterator it = n.newReverseCursor(); it.hasCurrent(); it.next()) {
			Arc a = it.getNode();
			if (a.isLoop()) {
				for (NodeEdgeIterator eit = h.getConnector(a).edgeIterator();
					 eit.hasCurrent(); eit.next()) {
					h.setSelected(eit.getCurrent(), false);
				}
			}
		}
	}

	/**
	 * Combines the node-set view and the edge-set view of h into one ModelAdapter.
	 */
	public static Attributes createModelAdapter(EditableValue h) {
		return new ModelAdapter(createNodeSet(h), createEdgeSet(h));
	}

	public static CapacityMap createNodeSet(EditableValue h) {
		return new SelectionAdapter(h);
	}

	public static CapacityMap createEdgeSet(EditableValue h) {
		return new SelectionModelAdapter(h);
	}

	/**
	 * SelectedNodeFilter(h) decides which nodes count as selected, and edges accepted by
	 * GraphNodePredicate(h) are kept out of edgeSet.
	 */
	public static void collectConnected(EditableValue h, Bundle nodeSet, Bundle neighborSet, Edge edgeSet) {
		collectConnectedNodes(h, new SelectedNodeFilter(h), new GraphNodePredicate(h),
							  nodeSet, neighborSet, edgeSet);
	}

	/**
	 * Does nothing when the graph has no GraphContext. Example: a selected leaf L in an unselected
	 * group A inside a selected group B puts A in neighborSet and marks it visited. B's collection
	 * then skips A itself but still descends into A.
	 */
	static void collectConnectedNodes(EditableValue graph, NodePredicate selected, NodePredicate predicate,
									  Bundle nodeSet, Bundle neighborSet, Edge edgeSet) {
		GraphContext ctx = GraphContext.forGraph(graph);
		if (ctx == null) {
			return;
		}

		// One flag per node index, so node indices must lie in 0 to nodeCount - 1. The flags stop
		// a member being added twice and an ancestor being climbed again.
		boolean[] visited = new boolean[graph.nodeCount()];
		for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next()) {
			Node node = it.getFirst();
			if (selected.test(node)) {
				if (ctx.isGroupNode(node) && !visited[node.getIndex()]) {
					collectGroupMembers(ctx, graph, selected, predicate, node, node, nodeSet, edgeSet, visited);
				}

				// The climb stops at the first ancestor that is not a group, belongs to another
				// graph, or was already visited, so later nodes under the same ancestors stop
				// early.
				for (node = ctx.parentOf(node);
					 ctx.isGroupNode(node) && node.getGraph() == graph && !visited[node.getIndex()];
					 node = ctx.parentOf(node)) {
					if (selected.test(node)) {
						collectGroupMembers(ctx, graph, selected, predicate, node, node, nodeSet, edgeSet, visited);
					} else {
						neighborSet.add(node);
					}

					// Marked after handling, so a later climb through this ancestor halts here.
					visited[node.getIndex()] = true;
				}
			}

		}
	}

	/**
	 * Recurses through every nested group under current while group stays the outermost one, so
	 * the edge test checks containment in that outer group.
	 */
	private static void collectGroupMembers(GraphContext ctx, EditableValue graph, NodePredicate selected,
											NodePredicate predicate, Node group, Node current,
											Bundle nodeSet, Edge edgeSet, boolean[] visited) {
		for (NodeIterator it = ctx.childrenOf(current); it.hasCurrent(); it.next()) {
			Node child = it.getFirst();
			// Only unselected children that are not yet visited are added and marked; selected
			// children are neither added nor marked.
			if (nodeSet != null && !visited[child.getIndex()] && !selected.test(child)) {
				nodeSet.add(child);
				visited[child.getIndex()] = true;
			}

			// Descends even into groups that are visited or selected, so their members are still
			// scanned.
			if (ctx.isGroupNode(child)) {
				collectGroupMembers(ctx, graph, selected, predicate, group, child, nodeSet, edgeSet, visited);
			}

			if (edgeSet != null) {
				for (Arc arc = child.getFirstOut(); arc != null; arc = arc.getNextSource()) {
					ConnectorBase connector = graph.getConnector(arc);
					// An arc's edges are looked at only when its connector's countOut() is
					// positive and the arc's target lies inside the outer group; of those, edges
					// the predicate accepts are left out.
					if (connector.countOut() > 0 && ctx.isInside(group, arc.getTarget())) {
						for (NodeEdgeIterator eit = connector.edgeIterator(); eit.hasCurrent(); eit.next()) {
							if (!predicate.test(eit.getCurrent())) {
								edgeSet.add(eit.getCurrent());
							}
						}
					}
				}
			}

		}

	}

	// true only when no node is flagged
	public static boolean allNodesSelected(EditableValue h) {
		// Returns as soon as one flagged node is found; an empty node set gives true.
		for (NodeIterator it = h.nodes(); it.hasCurrent(); it.next()) {
			if (h.isNodeFlagged(it.getFirst())) {
				return false;
			}
		}

		return true;
	}

	// true only when no arc is flagged
	public static boolean allEdgesSelected(EditableValue h) {
		// Returns false on the first flagged arc; with no arcs the result is true.
		for (ArcIterator it = h.arcs(); it.hasCurrent(); it.next()) {
			if (h.isArcFlagged(it.getNode())) {
				return false;
			}
		}

		return true;
	}
}
