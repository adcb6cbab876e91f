/*
 * Finds unbranched chains of nodes in a graph and returns each one as a Result holding its node
 * sequence and traversed arcs. collectRoutes first edits the graph through a RouteBuilder. It
 * reduces the node list of branching or flagged nodes, deletes arcs whose ends carry different
 * type values and, when markFixed allows, cuts arcs at degree-2 nodes where directedness changes.
 * It then gathers routes for each start, keeps those of at least minSize nodes with two degree-1
 * ends, and walks each one from end to end. The edits are undone before collectFrom extends each
 * result at both ends.
 */
package app.partition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.config.RouteBuilder;
import app.config.Tracker;

class PathFinder extends BaseFinder {

	/**
	 * Smallest number of nodes a route must have to be reported; the graph itself must also have
	 * at least this many nodes.
	 */
	private int minSize = 3;
	
	public int getMinSize() {
		return minSize;
	}

	public void setMinSize(int minSize) {
		this.minSize = minSize;
	}

	@Override
	List collectRoutes(Graph graph) {
		List result = new ArrayList();
		// Too few nodes for any route of minSize, so the graph is left unedited and an empty list
		// comes back.
		if (graph.getNodeCount() < minSize) {
			return result;
		}
		Attributes pri = graph.getAttributes(SubstructureFinder.IGNORE_NODE_KEY);
		Bundle nb = new Bundle();
		NodeIterator nit = graph.getNodes();
		while (nit.hasNext()) {
			Node node = nit.node();
			// Nodes with more than two neighbours are branch points, and nodes flagged true in the
			// ignore attributes join them.
			if ((node.getDegree() > 2) || (pri != null && pri.getBool(node))) {
				nb.add(node);
			}
			nit.step();
		}
		RouteBuilder rb = new RouteBuilder(graph);
		rb.reduceNodeList(nb);
		Attributes exc = graph.getAttributes(SubstructureFinder.NODE_TYPE_KEY);
		if (exc != null) {
			// arcs whose ends carry different exclude values are split
			ArcIterator ait = graph.edges();
			while (ait.hasNext()) {
				Arc arc = ait.arc();
				if (differs(arc, exc)) {
					rb.deleteEdge(arc);
				}
				ait.step();
			}
		}
		
		Attributes obs = graph.getAttributes(SubstructureFinder.EDGE_DIRECTEDNESS_KEY);
		NodeList fix = new NodeList();
		boolean[] obrv = markFixed(graph, obs, fix);
		// Directedness checks run only when the first flag returned by markFixed is false.
		if (!obrv[0]) {
			nit = graph.getNodes();
			while (nit.hasNext()) {
				Node node = nit.node();
				if (node.getDegree() == 2) {
					// split if both arcs differ in order, or if a marked node is not a plain pass-through
					ArcIterator ait = node.newLinkedCursor();
					boolean obs1 = obs.getDouble(ait.arc()) != 0;
					ait.step();
					boolean obs2 = obs.getDouble(ait.arc()) != 0;
					// For example, an undirected arc meeting a directed one cuts the node, and two
					// directed arcs stay joined only if one points in and one points out.
					if (obs1 != obs2 || (obs1 && (node.getInDegree() != 1 || node.getOutDegree() != 1))) {
						rb.deleteEdge(ait.arc());
					}
				}
				nit.step();
			}
		}
		List starts = collectStarts(graph);
		Tracker tra = null;
		// A Tracker is built only when there are several starts; with a single start, routes are
		// found without tracking.
		if (starts.size() > 1) {
			tra = new Tracker(graph, exc);
		}
		for (Object s : starts) {
			if (tra != null) {
				tra.track(s);
			}
			NodeList[] routes = Routes.findRoutes(graph);
			loop: for (NodeList route : routes) {
				if (route.size() >= minSize) {
					// skip routes which don't have two ends
					Node ends1 = null;
					Node ends2 = null;
					NodeIterator eit = new Bundle(route.iterator()).newCursor();
					while (eit.hasNext()) {
						Node end = eit.node();
						// Only the first two degree-1 nodes are taken as ends; a route with fewer
						// than two is skipped by the check below.
						if (end.getDegree() == 1) {
							if (ends1 != null) {
								ends2 = end;
								break;
							}
							ends1 = end;
						}
						eit.step();
					}
					if (ends1 == null || ends2 == null) {
						continue loop;
					}
					NodeList path = new NodeList();
					NodeList ard = new NodeList();
					// re-sequence route into a path without branching
					Node at = ends1;
					path.add(at);
					Arc ain = at.newLinkedCursor().arc();
					// From the first end, each degree-2 node is left by whichever linked arc is
					// not the one just used, and reaching a node of any other degree ends the
					// walk. For a-b-c this gives the path a, b, c with arcs ab and bc.
					walk: do {
						while (ain != null) {
							ard.add(ain);
							Node to = ain.opposite(at);
							path.add(to);
							at = to;
							if (at.getDegree() != 2) {
								ain = null;
								continue walk;
							}
							ArcIterator it = at.newLinkedCursor();
							do {
								if (!it.hasNext()) {
									continue walk;
								}
								Arc arc = it.arc();
								if (ain == arc) {
									it.step();
									continue;
								}
								ain = arc;
								continue walk;
							} while (true);
						}
						break;
					} while (true);
					result.add(new Result((byte) 0, path, ard));
				}
			}
		}
		if (tra != null) {
			tra.finish();
		}
		// RouteBuilder edits are undone only after every start is processed, and then the nodes
		// gathered in fix are cleared.
		rb.restoreAll();
		clearNodes(graph, fix);
		
		// Each result's own nodes seed the set passed to collectFrom at both its ends.
		for (Object resobj : result) {
			Result res = (Result)resobj;
			HashSet hs = new HashSet(res.getNodes());
			collectFrom(res.getStart(), res, hs);
			collectFrom(res.getEnd(), res, hs);
		}
		
		return result;
	}

	/**
	 * Checks whether the attribute values at the arc's source and target differ.
	 * @param arc the arc to test.
	 * @param patt the attributes to compare, may be null.
	 * @return true if the values differ, false otherwise or if no attributes are given.
	 */
	private static boolean differs(Arc arc, Attributes patt) {
		if (patt == null) {
			return false;
		}
		Object s = patt.get(arc.getSource());
		Object t = patt.get(arc.getTarget());
		// Both values null gives false, while a null on only one side gives true.
		return (s == null && t != null || s != null && !s.equals(t));
	}
}
