/*
 * Base for strategies that lay out one group's nodes on a private copy of the graph. prepare
 * returns at once for an empty group. Otherwise it runs onPrepare and rebuilds the four
 * copy/original maps. It then copies the group into a DefaultGraph, optionally attaches a
 * NodeOrderListener, and runs the subclass's applyLayout on the copy. Finally it writes centers
 * and edge paths back and runs onFinish. Because prepare replaces the maps on each call, the
 * lookup methods answer for the latest call and return null before the first.
 */
package app.layout.group;

import java.util.Comparator;

import app.geom.Bounds;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.DefaultGraph;
import app.layout2.LayoutGraph;
import app.layout2.Polyline;
import app.layout.NodeOrder;
import app.config.IntMaps;

abstract class LayoutBase {

	private Comparator comparator;
	
	private CapacityMap edgeCopies;
	private IntMap

	copies,
	originals;
	
	private CapacityMap edgeOriginals;

	/**
	 * When set, a NodeOrderListener with this comparator listens to the work graph during
	 * applyLayout.
	 */
	public void setComparator(Comparator comparator) {
		this.comparator = comparator;
	}

	public Comparator getComparator() {
		return comparator;
	}

	protected abstract void applyLayout(LayoutGraph workGraph);

	protected void onPrepare(TreeLayoutStage grouping, LayoutGraph workGraph) {
	}

	protected void onFinish(TreeLayoutStage grouping, LayoutGraph sourceGraph,
			LayoutGraph workCopy) {
	}

	Node getCopy(Node node) {
		return copies == null ? null : (Node) copies.get(node);
	}

	Node getOriginal(Node node) {
		return originals == null ? null : (Node) originals.get(node);
	}

	Arc getEdgeCopy(Arc edge) {
		return edgeCopies == null ? null : (Arc) edgeCopies.get(edge);
	}

	Arc getOriginalEdge(Arc edge) {
		return edgeOriginals == null ? null : (Arc) edgeOriginals.get(edge);
	}

	/**
	 * Each new comparator goes in front and gets the previous one via setNext, so from the outside
	 * the chain is LevelOrderComparator (non-empty nodeList), then NodeTypeComparator (NodeOrder
	 * attributes present), then NodeDistanceComparator.
	 */
	static Comparator createComparator(TreeLayoutStage siblings) {
		LayoutGraph graph = siblings.graphInfo;
		DistanceComparatorBase base = new NodeDistanceComparator(graph);
		Attributes attributes;

		attributes = graph.getAttributes(NodeOrder.ATTRIBUTE_KEY);

		if (attributes != null) {
			NodeTypeComparator certainNodeComp = new NodeTypeComparator(graph,
					attributes);

			certainNodeComp.setNext(base);
			base = certainNodeComp;
		}

		if (!siblings.nodeList.isEmpty()) {
			LevelOrderComparator levelComp = new LevelOrderComparator(siblings);

			levelComp.setNext(base);
			base = levelComp;
		}

		return base;
	}

	/**
	 * Lays out the nodes of the given group on a copy of its graph and
	 * writes the resulting positions and paths back to the graph.
	 * 
	 * @param grouping
	 * 			The group to lay out
	 */
	public void prepare(TreeLayoutStage grouping) {
		if (grouping.nodes.isEmpty()) {
			return;
		}

		LayoutGraph graph = grouping.graphInfo;
		NodeOrderListener orderListener;

		onPrepare(grouping, graph);

		copies = IntMaps.newMap();
		originals = IntMaps.newMap();
		edgeCopies = IntMaps.newMapView();
		edgeOriginals = IntMaps.newMapView();

		// The maps must exist before this call, because copySubgraph fills them.
		DefaultGraph workGraph = copySubgraph(grouping.nodes, graph);

		if (comparator != null) {
			orderListener = new NodeOrderListener(this, comparator);
			workGraph.addGraphListener(orderListener);
		}

		applyLayout(workGraph);

		copyGraph(workGraph, graph);

		onFinish(grouping, graph, workGraph);
	}

	private void copyGraph(LayoutGraph from, LayoutGraph to) {
		int flag = LinearLayouter.stopFlag;
		
		NodeIterator nodes = from.nodes();
		LayoutGraph edgeSource = from;
		
		while (nodes.hasNext()) {
			Node node = nodes.node();
			Node original = getOriginal(node);
			
			if (flag != 0) {
				edgeSource = to;
				break;
			}
			
			// The original node, found through originals, takes the copy's center.
			to.setNodeCenter(original, from.getCenter(node));
			nodes.advance();
			
			if (flag != 0) {
				break;
			}
			
		}

		ArcIterator links = edgeSource.arcs();
		
		while (links.hasNext()) {
			Arc edge = links.edge();
			
			copyPath(from.getEdgePoints(edge), to.getEdgePoints(getOriginalEdge(edge)));
			links.advance();
			
			if (flag != 0) {
				break;
			}
			
		}

	}

	private static void copyPath(Polyline from, Polyline to) {
		// Clearing first makes the target an exact copy of the bend points, start and end rather
		// than an extension of its old path.
		to.clear();
		for (int i = 0; i < from.size(); i++)
			to.addPoint(from.getPoint(i).getX(), from.getPoint(i).getY());
		to.setStart(from.getStart());
		to.setEnd(from.getEnd());
	}

	private DefaultGraph copySubgraph(Bundle nodes, LayoutGraph fromGraph) {
		int flag = LinearLayouter.stopFlag;
		
		DefaultGraph toGraph = new DefaultGraph();
		NodeIterator iterator = nodes.newCursor();
		
		while (iterator.hasNext()) {
			Node node = iterator.node();
			Bounds bounds = fromGraph.getNodeSize(node);
			Node copy = toGraph.newNode();
			
			toGraph.setNodeLocationBySize(copy, bounds);
			toGraph.setDistance(copy, fromGraph.getNodePosition(node));

			copies.set(node, copy);
			originals.set(copy, node);

			iterator.advance();
			
			if (flag != 0) {
				break;
			}
			
		}

		if (flag == 0) {
			// The first pass used up the cursor, so a fresh one walks the nodes again for their
			// edges.
			iterator = nodes.newCursor();
		}
		
		while (iterator.hasNext()) {
			Node node = iterator.node();
			Node copy = (Node) copies.get(node);
			
			ArcIterator links = node.outEdges();
			
			while (links.hasNext()) {
				Arc edge = links.edge();
				// copies holds only group nodes, so an edge leaving the group gets null and is not
				// copied; walking out-edges alone visits each internal edge once.
				Node sibling = (Node) copies.get(edge.target());
				
				if (flag != 0) {
					break;
				}
				
				if (sibling != null) {
					Arc edgeCopy = toGraph.createEdge(copy, sibling);
					edgeCopies.set(edge, edgeCopy);
					edgeOriginals.set(edgeCopy, edge);
				}
				
				links.advance();
				
				if (flag != 0) {
					break;
				}
				
			}
			
			iterator.advance();
			
			if (flag != 0) {
				break;
			}
			
		}

		return toGraph;
	}

}
