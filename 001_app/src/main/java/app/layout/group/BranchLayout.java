/*
 * Builds one layout stage per fan of leaves hanging off a shared node. createStages derives a
 * minimum count from the context's child limit and has collectBranches scan every node. For each
 * node with enough links, groupSiblings sorts its degree-one neighbours into bundles by
 * ProxyEdgeKey. Each bundle that reaches the minimum gets its hub node appended and becomes a
 * stage. Graph kind 4 selects grouping mode, which reads edge attribute data and keeps every
 * qualifying bundle per hub instead of only the largest.
 */
package app.layout.group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.layout2.LayoutGraph;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.ArcIterator;
import app.graph.NodeIterator;
import app.graph.Node;
import app.graph.Arc;
import app.graph.IntMap;
import app.layout.organic.OrganicGraph;
import app.layout.support.VisitTracker;

class BranchLayout extends GroupingStage {

	private Attributes attributes;

	/**
	 * Child limit from the context; the minimum leaf count is one less, so a limit of 4 needs 3
	 * leaves and yields bundles of at least 4 nodes once the hub is added.
	 */
	private final int depthLimit;

	BranchLayout(OrganicGraph context, IntMap parentValues) {
		super(context, parentValues);
		depthLimit = context.getChildLimit();
	}

	List createStages(LayoutGraph graph) {
		
		int flag = LinearLayouter.stopFlag;
		int type = this.graph.getKind();

		// kind 4 also reads the edge attribute data used to tell groups apart
		boolean grouping = type == 4;		
		attributes = grouping ?
			graph.getAttributes(OrganicGraph.ATTRIBUTE_KEY) : null;
		
		// A child limit below 3 drops the minimum under 2, and collectBranches then throws
		// IllegalArgumentException.
		List bundles = collectBranches(graph, depthLimit - 1, grouping);
		List result = new ArrayList();
		Iterator it = bundles.iterator();

		while (it.hasNext()) {
			TreeLayoutStage child;

			// While the stop flag is zero, each pass takes exactly one bundle: grouping mode makes
			// a MultiChildRootStage, kinds 3 and 8 a SiblingLayoutStage, and any other kind falls
			// through to the MultiChildRootStage below.
			if (grouping) {
				child = new MultiChildRootStage((Bundle) it.next(), graph, this.graph);

				if (flag == 0)  {
					result.add(child);
					continue;
				}
			}

			if (type == 3 || type == 8) {
				
				child = new SiblingLayoutStage((Bundle) it.next(), graph, this.graph);

				if (flag == 0) {
					result.add(child);
					continue;
				}
			}

			child = new MultiChildRootStage((Bundle) it.next(), graph, this.graph);
			result.add(child);

			if (flag != 0) {
				break;
			}
		}

		return result;
	}

	/**
	 * 
	 * Returns the value by which the given node is grouped.
	 * 
	 * @see #collectBranches(LayoutGraph, int, boolean)
	 * 
	 * @param node
	 * 			The node for which to return a value
	 * 
	 * @return Object
	 * 			The fallback value if grouping by value is disabled,
	 * 			otherwise the value returned by the super class
	 */
	protected Object getKeyValue(Node node) {
		return !graph.isEnabled() ?
			DEFAULT_VALUE : super.getKeyValue(node);
	}

	private ArrayList collectBranches(LayoutGraph graph,
			int minCount, boolean grouping) {
		
		int flag = LinearLayouter.stopFlag;

		if (minCount < 2) {
			throw new IllegalArgumentException(
				"Minimum child count must be greater than or equal to 2");
		}

		VisitTracker tracker = new VisitTracker(graph);
		NodeIterator nodes;
		ArrayList result;

		result = new ArrayList();
		nodes = graph.nodes();
		
		while (nodes.hasNext()) {
			Node node = nodes.node();

			if (flag != 0) {
				return result;
			}

			if (node.getDegree() < minCount) {
				nodes.advance();

				if (flag != 0) {
					break;
				}

				continue;
			}

			// The hub itself must be included and unvisited only outside grouping mode.
			if (!grouping && (!isIncluded(node) || tracker.isVisited(node))) {
				nodes.advance();

				if (flag != 0) {
					break;
				}

				continue;
			}

			Bundle[] groups = groupSiblings(node, tracker, grouping);

			for (int i = 0; i < groups.length; i++) {

				if (flag != 0) {
					break;
				}

				// The hub is appended after the size check, so it does not count toward the
				// minimum; with minimum 3, leaves split 3 and 2 keep only the first bundle, as
				// four nodes.
				if (groups[i].size() >= minCount) {
					groups[i].add(node);
					result.add(groups[i]);
				}

			}

			nodes.advance();

			if (flag != 0) {
				break;
			}

		}

		tracker.clear();

		return result;
	}

	private Bundle[] groupSiblings(Node node,
			VisitTracker tracker, boolean grouping) {
		
		int flag = LinearLayouter.stopFlag;
		ArrayList keys = new ArrayList();
		HashMap groups = new HashMap();
		// A leaf qualifies only if the tracker resolves it to the same node as the hub, besides
		// being degree one, unvisited, equivalent to the hub and included.
		Node parent = tracker.find(node);

		ArcIterator links = node.newLinkedCursor();
		
		for (;;) {
			
			if (!links.hasNext()) {
				break;
			}
			
			Arc edge = links.edge();
			Node sibling = edge.opposite(node);
			
			if (flag != 0) {
				break;
			}
			
			boolean valid = sibling.getDegree() == 1
					&& !tracker.isVisited(sibling)
					&& tracker.find(sibling) == parent
					&& isEquivalent(sibling, node)
					&& isIncluded(sibling);
				
			if (valid) {
				boolean special = false;

				if (grouping && attributes != null) {
					special = attributes.getDouble(edge) != 0;
				}

				Object value = getKeyValue(sibling);
				// Leaves with equal keys share a bundle; in grouping mode a nonzero edge attribute
				// marks the key as special, which can split leaves that have the same value.
				ProxyEdgeKey key = new ProxyEdgeKey(node, edge, value, special);

				if (groups.containsKey(key)) {
					((Bundle) groups.get(key)).add(sibling);
					
					if (flag == 0) {
						links.advance();
						continue;
					}
					
				}

				groups.put(key, new Bundle(sibling));
				// The keys list keeps first-seen order, so the bundles come back in link order and
				// not in the HashMap's order.
				keys.add(key);

			}

			links.advance();
			
			if (flag != 0) {
				break;
			}

		}

		// without grouping, only the largest group is kept when there are several
		if (!grouping && keys.size() > 1) {
			Bundle[] result = new Bundle[1];

			for (int i = 0, maxSize = 0; i < keys.size(); i++) {
				ProxyEdgeKey key = (ProxyEdgeKey) keys.get(i);
				Bundle group = (Bundle) groups.get(key);

				// A strict comparison keeps the earliest bundle on ties: sizes 2, 3, 3 return the
				// first bundle of 3.
				if (group.size() > maxSize) {
					maxSize = group.size();
					result[0] = group;
				}

				if (flag != 0) {
					break;
				}
			}

			return result;
		}
		
		Bundle[] result = new Bundle[keys.size()];

		for (int i = 0; i < keys.size(); i++) {
			
			if (flag != 0) {
				break;
			}
			
			ProxyEdgeKey key = (ProxyEdgeKey) keys.get(i);
			result[i] = (Bundle) groups.get(key);
			
		}

		return result;
	}

}
