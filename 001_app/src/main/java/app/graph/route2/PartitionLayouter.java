package app.graph.route2;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.config.IntMapPool;
import app.config.IntMaps;
import app.config.RouteBuilder;
import app.geom.Bounds;
import app.geom.Distance;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.layout2.LayoutGraph;
import app.layout2.Keys;
import app.layout2.Phase;
import app.layout2.Polyline;
import app.layout2.Side;
import app.layout2.SweepItem;
import app.layout2.routing.GroupWiseStage;
import app.layout2.routing.GroupingTree;
import app.layout2.routing.LayoutKeys;
import app.partition.WeightDistributor;

/**
 * Models the group nodes of a graph by pairs of top and bottom copies
 * connected with dummy edges, and routes the edges that cross group
 * boundaries through these copies.
 */
class PartitionLayouter {
	
	private static final String PARTITION_ORIENTATION_KEY = "PARTITION_ORIENTATION_DPKEY";
	
	/** The layout context this layouter works for. */
	private final PartitionContext context;
	
	/** The grouping tree of the graph. */
	private GroupingTree groupingTree;
	
	/** Whether the grouping tree is up to date. */
	private boolean valid;
	
	/** Maps each node to its parent in the grouping tree. */
	private IntMap nodeGroups;
	
	/** The source positions. */
	private IntMapPool sourcePositions;
	
	/** The target positions. */
	private IntMapPool targetPositions;
	
	/** Hides and restores nodes and edges of the graph. */
	private final RouteBuilder recycler;
	
	/** The group nodes of the tree. */
	private final Bundle rootNodes;
	
	/** Maps a common ancestor to the group nodes assigned to it. */
	private IntMap groupMap;
	
	/** Maps the nodes of the decomposition to the tree nodes. */
	private IntMap nodeOrientation;
	
	/** Maps each dummy edge to the edge it was created for. */
	private CapacityMap edgeOrigins;
	
	/** Maps each bundled edge to its chain of dummy edges. */
	private CapacityMap edgeChains;
	
	/** The dummy nodes to remove later. */
	private Bundle pendingNodes;
	
	/** The dummy edges to remove later. */
	private NodeList pendingEdges;
	
	/** Maps a parent node to the copies of its child group nodes. */
	private IntMap childCopies;
	
	/** The top copies of a copied node. */
	private IntMap topCopies;
	
	/** The bottom copies of a copied node. */
	private IntMap bottomCopies;
	
	/** Origins of the copied Nodes.*/
	private IntMap copyOrigins;
	
	/** Set of the top copies. */
	private Set topCopySet;
	
	/** Set of the bottom copies. */
	private Set bottomCopySet;
	
	/** The edges that are attached to group nodes. */
	private NodeList bundledEdges;
	
	/** The original provider registered under {@link Layer#ORDER_KEY}. */
	private Attributes edgeStyles;
	
	/** The original provider registered under {@link Keys#PORT_ORDER}. */
	private Attributes nodeStyles;
	
	/**
	 * To add a dummy node for later removal.
	 * 
	 * @param node The dummy node.
	 * @see #releaseDummyEdges(Graph)
	 */
	public void addPendingNode(Node node) {
		pendingNodes.add(node);
	}
	
	/**
	 * To add a dummy edge for later removal.
	 * 
	 * @param arc The dummy edge.
	 * @see #recycleDummyEdges(Graph)
	 */
	public void addPendingEdge(Arc arc) {
		pendingEdges.add(arc);
	}
	
	/**
	 * Returns the grouping tree, recreating it first if it is outdated.
	 * 
	 * @return groupingTree The current grouping tree.
	 */
	public GroupingTree getGroupingTree() {
		// Rebuilds only after a caller set valid to false (assignOffsets, assignDummyPosition).
		// The recycler's nodes are copied before discardAll, so the same nodes can be handed back
		// to deleteNodeList once the new tree exists.
		if(!valid) {
			Bundle nodes = new Bundle(recycler.nodeIterator());
			recycler.restoreAll();
			
			// The new tree is built on the same graph as the old one, and the old tree is disposed
			// before it is replaced.
			Graph graph2 = groupingTree.getGraph();
			groupingTree.release();
			
			groupingTree = new GroupingTree(graph2);
			recycler.reduceNodeList(nodes);
			valid = true;
		}
		return groupingTree;
	}
	
	/**
	 * Returns the copies of a group node.
	 * 
	 * @param node The node to find the copies.
	 * @return copies The Bundle of both copies of a node, or null.
	 */
	public Bundle getCopies(Node node) {
		Node top = (Node) topCopies.get(node);
		Node bottom = (Node) bottomCopies.get(node);
		// Null only when the node has neither copy. Otherwise the top copy precedes the bottom
		// one.
		if(top == null && bottom == null) {
			return null;
		} else {
			Bundle copies = new Bundle();
			if(top != null) {
				copies.add(top);
			}
			if(bottom != null) {
				copies.add(bottom);
			}
			return copies;
		}
	}
	
	/**
	 * Returns the ungrouped children of a node and the copies of its child
	 * group nodes.
	 * 
	 * @param node The node to find the children.
	 * @param gTree The grouping tree of this graph.
	 * @return bundle The Bundle of the children and the copies.
	 */
	Bundle collectSiblings(Node node, GroupingTree gTree) {
		Bundle bundle = new Bundle();
		
		// Ungrouped children come first, then the copies of child group nodes.
		NodeIterator siblings = gTree.getChildren(node).listCursor();
		while(siblings.hasCurrent()) {
			Node child = siblings.getFirst();
			if(!gTree.isGroupNode(child)) {
				bundle.add(child);
			}
			siblings.next();
		}
		
		Bundle copies = getChildCopies(node);
		if(copies != null) {
			bundle.addAll(copies);
		}
		return bundle;
	}
	
	/**
	 * Returns the nodes that belong to a node: the node and its copies.
	 * 
	 * @param node The node to find the nodes of.
	 * @return nodes The node followed by its top and bottom copies.
	 */
	Bundle nodesOf(Node node) {
		Bundle nodes = new Bundle(node);
		Bundle copies = getCopies(node);
		if(copies != null) {
			nodes.addAll(copies);
		}
		return nodes;
	}
	
	/**
	 * To check whether the specified node is a top copy.
	 * 
	 * @param node The node to check.
	 * @return <b>true</b> if the node is a top copy.
	 */
	public boolean isTopCopy(Node node) {
		return topCopySet.contains(node);
	}
	
	/**
	 * To check whether the specified node is a bottom copy.
	 * 
	 * @param node The node to check.
	 * @return <b>true</b> if the node is a bottom copy.
	 */
	public boolean isBottomCopy(Node node) {
		return bottomCopySet.contains(node);
	}
	
	/**
	 * Returns the copies of the child group nodes of a node.
	 * 
	 * @param node The parent node to check.
	 * @return Bundle The copies of the children or null.
	 */
	public Bundle getChildCopies(Node node) {
		return (Bundle) childCopies.get(node);
	}
	
	/**
	 * Restores the routes of the bundled edges and removes all dummy edges
	 * and nodes.
	 * 
	 * @param graph The graph from which the dummy nodes and edges are to be
	 * removed.
	 */
	public void apply(Graph graph) {
		// The order matters. recycleNodes reads the point lists of the chain arcs, so it must run
		// while the dummy edges still exist. The dummy edges are then removed before their end
		// nodes.
		recycleNodes(graph);
		recycleDummyEdges(graph);
		releaseDummyEdges(graph);
	}
	
	/**
	 * To remove the dummy nodes.
	 * 
	 * @param graph The graph to remove the nodes.
	 */
	private void releaseDummyEdges(Graph graph) {
		NodeIterator nodes = pendingNodes.listCursor();
		while(nodes.hasCurrent()) {
			Node node = nodes.getFirst();
			graph.removeNode(node);
			nodes.next();
		}
	}
	
	/**
	 * To remove the dummy edges.
	 * 
	 * @param graph The graph to remove the edges from.
	 * @see #addPendingEdge(Arc)
	 */
	private void recycleDummyEdges(Graph graph) {
		ArcIterator arcs = pendingEdges.listCursor();
		while(arcs.hasCurrent()) {
			Arc arc = arcs.getNode();
			graph.removeEdge(arc);
			arcs.next();
		}
	}
	
	/**
	 * Creates the copies of the group nodes and the chains of dummy edges
	 * that replace the edges attached to group nodes.
	 * 
	 * @param graph The graph where the dummy elements are created.
	 * @param tree The grouping tree of this graph.
	 * @param roots The group nodes of the tree.
	 */
	public void createCoordinates(Graph graph, GroupingTree tree,
								  Bundle roots) {
		// The PORT_ORDER provider is replaced only when bundling is on and a provider exists. The
		// original is kept in nodeStyles, and recycleNodes puts it back.
		Attributes dpKey1 = graph.getAttribute(Keys.PORT_ORDER);
		CapacityMap dpKey2 = null;
		nodeStyles = dpKey1;
		if(context != null && context.isBundled() && dpKey1 != null) {
			dpKey2 = IntMaps.newMapView();
			graph.setAttribute(Keys.PORT_ORDER,
						       new LabelDataLookup(this, dpKey2));
		}
		
		// The original ORDER_KEY provider is kept in edgeStyles. The replacement reads compMap,
		// which gets one entry per top copy below.
		Attributes dpKey = graph.getAttribute(Layer.ORDER_KEY);
		edgeStyles = dpKey;
		Map compMap = new HashMap();
		if(dpKey != null) {
			graph.setAttribute(Layer.ORDER_KEY,
						       new EdgeOrderLookup(this, compMap));
		}
		
		if(context != null) {
			NodeIterator nodes = graph.nodeCursor();
			while(nodes.hasCurrent()) {
				Node node = nodes.getFirst();
				Comparator comp = context.edgeComparator(node);
				if(comp != null) {
					node.sortOut(comp);
				}
				nodes.next();
			}
		}
		
		IntMap positions = (IntMap) sourcePositionsOf(graph).acquire();
		
		boolean config = graph instanceof LayoutGraph;
		Set edges = new HashSet();
		NodeIterator childrens = roots.listCursor();
		while(childrens.hasCurrent()) {
			Node node = childrens.getFirst();
			// The tree root gets no copies.
			if(node != tree.getRootNode()) {
				ArcIterator arcs = tree.outArcs(node).listCursor();
				while(arcs.hasCurrent()) {
					Arc arc = arcs.getNode();
					// An edge between two group nodes shows up as an out-arc of one and an in-arc
					// of the other. The set keeps it to a single entry in bundledEdges.
					if(edges.add(arc)) {
						bundledEdges.add(arc);
					}
					arcs.next();
				}
				arcs = tree.inArcs(node).listCursor();
				while(arcs.hasCurrent()) {
					Arc arc = arcs.getNode();
					if(edges.add(arc)) {
						bundledEdges.add(arc);
					}
					arcs.next();
				}
				
				Node top = graph.createNode();
				// Each copy is its own source position. assignOffsets later sets its target
				// position to that of its group node.
				positions.set(top, top);
				if(config) {
					((LayoutGraph) graph).setNodeSizeXY(top, 1.0, 1.0);
				}
				
				topCopies.set(node, top);
				copyOrigins.set(top, node);
				topCopySet.add(top);
				addPendingNode(top);
				
				// A group with no outgoing edges gets a dummy edge from its top copy to the first
				// sibling with outDegree 0. If there is no such sibling, no edge is added.
				if(tree.outArcs(node).isEmpty()) {
					// Attach the top copy to the first sibling with outDegree 0.
					Bundle leafs = collectSiblings(node, tree);
					NodeIterator leafCursor = leafs.listCursor();
					while(leafCursor.hasCurrent()) {
						Node leaf = leafCursor.getFirst();
						if(leaf.outDegree() == 0) {
							addPendingEdge(graph.createArc(top, leaf));
							break;
						}
						leafCursor.next();
					}
				} else if(context != null) {
					// Collects one comparator per edge source, keyed by the top copy, for the
					// replaced ORDER_KEY provider.
					Map compMap1 = new HashMap();
					ArcIterator cursor = tree.outArcs(node).listCursor();
					while(cursor.hasCurrent()) {
						Arc arc = cursor.getNode();
						Node nodeOrigin = arc.getSource();
						Comparator comp =
								    context.edgeComparator(
											nodeOrigin);
						compMap1.put(nodeOrigin, comp);
						cursor.next();
					}
					EdgeOrderComparator orderComp =
                                new EdgeOrderComparator(
									this, compMap1);
					compMap.put(top, orderComp);
				}
				
				Node bottom = graph.createNode();
				positions.set(bottom, bottom);
				if(config) {
					((LayoutGraph) graph).setNodeSizeXY(bottom, 1.0, 1.0);
				}
				bottomCopies.set(node, bottom);
				copyOrigins.set(bottom, node);
				bottomCopySet.add(bottom);
				addPendingNode(bottom);
				
				if(tree.inArcs(node).isEmpty()) {
					// Attach the first sibling with inDegree 0 to the bottom copy.
					Bundle leafs = collectSiblings(node, tree);
					NodeIterator leafCursor = leafs.listCursor();
					while(leafCursor.hasCurrent()) {
						Node leaf = leafCursor.getFirst();
						if(leaf.inDegree() == 0) {
							Arc dummy = graph.createArc(leaf, bottom);
							addPendingEdge(dummy);
							break;
						}
						leafCursor.next();
					}
				}
				
				// Every top copy is linked to its bottom copy, so each pair stays connected even
				// when no bundled edge passes through.
				Arc intermediate = graph.createArc(top, bottom);
				addPendingEdge(intermediate);
				
				// Copies are filed under the parent, top then bottom, so collectSiblings on the
				// parent returns them with its ungrouped children.
				Node parent = tree.parentOf(node);
				Bundle children = (Bundle) childCopies.get(parent);
				if(children == null) {
					children = new Bundle();
					childCopies.set(parent, children);
				}
				
				children.add(top);
				children.add(bottom);
			}
			childrens.next();
		}
		
		// Per chain arc, this holds every SweepItem assigned so far, so an arc shared by several
		// bundled edges gets all of their items in dpKey2.
		CapacityMap levels = IntMaps.newMapView();
		ArcIterator arcs = bundledEdges.listCursor();
		while(arcs.hasCurrent()) {
			Arc originArc = arcs.getNode();
			Node source = originArc.getSource();
			Node target = originArc.getTarget();
			Node lca = tree.commonGroup(source, target);
			// The chain runs from source to target. Example: s in group A and t in group B, both
			// children of L = lca. The chain is [s->bottom(A), bottom(A)->top(B), top(B)->t].
			NodeList chain = new NodeList();
			
			// Climb from the source through the bottom copies of its ancestors.
			Node last = source;
			// Assumes lca is reached by walking parentOf from the source; ancestors below lca
			// contribute their bottom copies.
			for(Node parent = tree.parentOf(source); parent != lca;
					parent = tree.parentOf(parent)) {
				Node dummy = (Node) bottomCopies.get(parent);
				// An existing edge to the copy is reused, so dummy edges can be shared between
				// bundled edges. edgeOrigins keeps the first origin only.
				Arc arc = last.findOutEdge(dummy);
				if(arc == null) {
					arc = graph.createArc(last, dummy);
					addPendingEdge(arc);
				}
				chain.add(arc);
				if(edgeOrigins.get(arc) == null) {
					edgeOrigins.set(arc, originArc);
				}
				last = arc.getTarget();
			}
			
			// Descend to the target through the top copies of its ancestors.
			int currentRank = chain.size();
			Node first = target;
			for(Node parent = tree.parentOf(target); parent != lca;
						parent = tree.parentOf(parent)) {
				Node dummy = (Node) topCopies.get(parent);
				Arc arc = first.findInEdge(dummy);
				if(arc == null) {
					arc = graph.createArc(dummy, first);
					addPendingEdge(arc);
				}
				
				chain.add(currentRank, arc);
				if(edgeOrigins.get(arc) == null) {
					edgeOrigins.set(arc, originArc);
				}
				first = arc.getSource();
			}
			Arc dummyArc = first.findInEdge(last);
			if(dummyArc == null) {
				dummyArc = graph.createArc(last, first);
				addPendingEdge(dummyArc);
			}
			
			// Inserted at the same index, so the connecting arc sits between the source-side and
			// target-side arcs.
			chain.add(currentRank, dummyArc);
			if(edgeOrigins.get(dummyArc) == null) {
				edgeOrigins.set(dummyArc, originArc);
			}
			
			// Ports whose path is bundled after phase.apply go to the last chain arc; the rest go
			// to the first.
			if(context != null && context.isBundled() &&
					   dpKey2 != null &&
					   nodeStyles.get(originArc) != null) {
				SweepItem[] styles = (SweepItem[])
									       nodeStyles.get(originArc);
				List topOrder = new ArrayList();
				List bottomOrder = new ArrayList();
				
				Phase phase = context.getPhase();
				for(int j = 0; j < styles.length; j++) {
					SweepItem item = styles[j];
					phase.apply(graph, item, Side.DOWN);
					boolean flag = item.getEventPoint().isEnd();
					if(flag) {
						bottomOrder.add(item);
					} else {
						topOrder.add(item);
					}
				}
				
				if(!topOrder.isEmpty()) {
					Arc topArc = chain.firstElement();
					List pointList = (List) levels.get(topArc);
					if(pointList == null) {
						pointList = new ArrayList();
						levels.set(topArc, pointList);
					}
					pointList.addAll(topOrder);
					dpKey2.set(topArc,
								   pointList.toArray(new SweepItem[
											pointList.size()]));
				}
				
				if(!bottomOrder.isEmpty()) {
					Arc bottomArc = chain.lastElement();
					List pointList = (List) levels.get(bottomArc);
					if(pointList == null) {
						pointList = new ArrayList();
						levels.set(bottomArc, pointList);
					}
					pointList.addAll(bottomOrder);
					dpKey2.set(bottomArc,
								   pointList.toArray(new SweepItem[
											pointList.size()]));
				}
			}
			
			edgeChains.set(originArc, chain);
			arcs.next();
		}
		
		if(context != null) {
			ArcIterator chainArcs = bundledEdges.listCursor();
			while(chainArcs.hasCurrent()) {
				Arc arc = chainArcs.getNode();
				NodeList list = (NodeList) edgeChains.get(arc);
				context.setEdgeChain(arc, list);
				chainArcs.next();
			}
		}
		recycler.reduceEdgeList(bundledEdges);
	}
	
	/**
	 * Hides the bundled edges again, copies the routes of their dummy edge
	 * chains onto them and restores the original providers.
	 * 
	 * @param graph The graph which contains the bundled edges.
	 */
	public void recycleNodes(Graph graph) {
		// With no bundled edges there are no chains. In that case the original providers are not
		// set back here either.
		if(bundledEdges.isEmpty()) {
			return;
		}
		
		recycler.deleteEdgeList(bundledEdges);
		
		if(graph instanceof LayoutGraph) {
			LayoutGraph config = (LayoutGraph) graph;
			ArcIterator cursor1 = bundledEdges.listCursor();
			while(cursor1.hasCurrent()) {
				Arc arc = cursor1.getNode();
				NodeList chain = (NodeList) edgeChains.get(arc);
				Polyline pointList = config.getEdgePoints(arc);
				// Example: a chain of three arcs with 1, 0 and 2 bends gives 1 + (anchor) +
				// (anchor) + 2 = 5 points between the end points.
				pointList.setSourcePoint(config.getEdgeSourcePoint(chain.firstElement()));
				pointList.setTargetPoint(config.getEdgeTargetPoint(chain.lastElement()));
				pointList.clear();
				
				ArcIterator chainArcs = chain.listCursor();
				while(chainArcs.hasCurrent()) {
					Arc chainArc = chainArcs.getNode();
					Polyline list1 = config.getEdgePoints(chainArc);
					// The first arc's source is already the route's source point. Every later arc
					// adds its source anchor before its bends.
					if(chainArc != chain.firstElement()) {
						Distance point =
                           ((LayoutGraph) graph).computeSourceAnchor(chainArc);
						pointList.addPoint(point.getX(),
												   point.getY());
					}
					for(int i = 0; i < list1.pointCount(); i++) {
						Distance point = list1.getPoint(i);
						pointList.addPoint(point.getX(),
												   point.getY());
					}
					chainArcs.next();
				}
				cursor1.next();
			}
		}
		if(nodeStyles != null) {
			graph.setAttribute(Keys.PORT_ORDER, nodeStyles);
		}
		if(edgeStyles != null) {
			graph.setAttribute(Layer.ORDER_KEY, edgeStyles);
		}
	}
	
	/**
	 * Returns the original edge.
	 * 
	 * @param arc The arc which is possibly a dummy edge.
	 * @return The edge the dummy edge was created for, or the arc itself.
	 */
	public Arc getEdgeSourcePoint(Arc arc) {
		// For a dummy edge this returns the bundled edge it was first created for; any other arc
		// is returned unchanged.
		if(edgeOrigins.get(arc) != null) {
			return (Arc) edgeOrigins.get(arc);
		}
		return arc;
	}
	
	/**
	 * Collects the group nodes of the given graph.
	 * 
	 * @param config The graph to investigate.
	 * @return rootNodes The group nodes.
	 */
	public static Bundle findRootNodes(LayoutGraph config) {
		Bundle rootNodes = new Bundle();
		
		// An empty graph yields an empty bundle without building a tree. The temporary tree is
		// always disposed.
		if(!GroupingTree.isEmptyGraph(config)) {
			GroupingTree gTree = new GroupingTree(config);
			NodeIterator nodes = config.nodeCursor();
			while(nodes.hasCurrent()) {
				Node node = nodes.getFirst();
				if(gTree.isGroupNode(node)) {
					rootNodes.add(node);
				}
				nodes.next();
			}
			gTree.release();
			return rootNodes;
		} else {
			return rootNodes;
		}
	}
	
	/**
	 * Assigns each group node to the common ancestor of its ungrouped
	 * descendants in the decomposition rooted at the given node.
	 * 
	 * @param graph The graph which contains the decomposition.
	 * @param root The root of the decomposition.
	 * @see #groupMapFill(LayoutGraph, Node)
	 * @see #rootNodes
	 */
	public void addPendingEdgesTo(LayoutGraph graph, Node root) {
		if(!rootNodes.isEmpty()) {
			// findLca climbs from the node with the larger value, so each node's value must exceed
			// that of its parent, the source of its first in-edge.
			IntMap foo = computeDepths(graph, root);
			groupMapFill(graph, root);
			NodeIterator nodes = rootNodes.listCursor();
			while(nodes.hasCurrent()) {
				Node groupNode = nodes.getFirst();
				Bundle bundle = findOutsideNodes(groupNode, getGroupingTree());
				// Group nodes without ungrouped descendants are not assigned to any ancestor.
				if(!bundle.isEmpty()) {
					Node ancestor = findCommonAncestor(root, bundle, foo);
					if(groupMap.get(ancestor) == null) {
						Bundle groupNodes = new Bundle(groupNode);
						groupMap.set(ancestor, groupNodes);
					} else {
						((Bundle) groupMap.get(ancestor)).add(groupNode);
					}
				}
				nodes.next();
			}
		}
	}
	
	/**
	 * Finds all the group nodes of the tree below its root.
	 * 
	 * @param tree The tree to investigate.
	 * @return outsiders The sorted list of the group nodes.
	 */
	public static Bundle collectGroupNodes(GroupingTree tree) {
		Bundle outsiders = new Bundle();
		
		// Only grouped nodes are descended into, so nested groups are found only through grouped
		// parents. The root itself is never included.
		Bundle queue = new Bundle(tree.getChildren(tree.getRootNode()));
		while(!queue.isEmpty()) {
			Node node = queue.pollLast();
			if(tree.isGroupNode(node)) {
				outsiders.add(node);
				Bundle bundle = tree.getChildren(node);
				queue.addAll(bundle);
			}
		}
		// Sorting makes the result independent of the traversal order.
		outsiders.sort();
		return outsiders;
	}
	
	/**
	 * Computes a value per node starting from the given node, used to
	 * compare the levels of nodes in the decomposition.
	 * 
	 * @param graph The graph to investigate.
	 * @param root The start node.
	 */
	private static IntMap computeDepths(Graph graph, Node root) {
		
		// One slot per graph node, all starting at zero before distribute fills them.
		IntMap coordinates = IntMaps.ofInts(new int[graph.nodeCount()]);
		WeightDistributor.distribute(graph, new Bundle(root), coordinates);
		
		return coordinates;
	}
	
	/**
	 * Finds the ungrouped descendants of a node.
	 * 
	 * @param node The node to investigate.
	 * @param tree The grouping tree.
	 * @return The ungrouped descendants of the node.
	 */
	public static Bundle findOutsideNodes(Node node, GroupingTree tree) {
		Bundle bundle1 = tree.getSubtree(node);
		Bundle bundle2 = new Bundle();
		
		NodeIterator leafs = bundle1.listCursor();
		while(leafs.hasCurrent()) {
			Node leaf = leafs.getFirst();
			if(!tree.isGroupNode(leaf)) {
				bundle2.add(leaf);
			}
			leafs.next();
		}
		return bundle2;
	}
	
	/**
	 * Maps the endpoints of the decomposition nodes to the nodes of the
	 * decomposition tree rooted at the given node.
	 * 
	 * @param graph The graph which contains the decomposition nodes.
	 * @param root The root of the decomposition tree.
	 */
	private void groupMapFill(LayoutGraph graph, Node root) {
		// Depth-first walk that collects every node reachable from root, root first.
		EdgeList queue = new EdgeList();
		Bundle bundle = new Bundle();
		queue.push(root);
		
		while(!queue.isEmpty()) {
			Node node = (Node) queue.pop();
			bundle.append(node);
			NodeIterator successors = node.newNodeCursor();
			while(successors.hasCurrent()) {
				queue.push(successors.getFirst());
				successors.next();
			}
		}
		// Requires this provider to hold endpoints for every collected node; a missing entry fails
		// at getKind.
		Attributes nodeCoordinates = graph.getAttribute(
				"y.layout.seriesparallel.SeriesParallelGraph.DECOMPOSITION_NODES_DPKEY");
		NodeIterator nodes = bundle.listCursor();
		while(nodes.hasCurrent()) {
			Node node = nodes.getFirst();
			EdgeEndpoints endpoints =
					(EdgeEndpoints) nodeCoordinates.get(node);
			
			// The root claims both of its endpoints. Other nodes claim an endpoint only through
			// the kind 1 rule below.
			if(node.equals(root)) {
				nodeOrientation.set(endpoints.getSource(), node);
				nodeOrientation.set(endpoints.getTarget(), node);
			}
			if(endpoints.getKind() == 1) {
				EdgeEndpoints doubleFirst =
               (EdgeEndpoints) nodeCoordinates.get(
												 node.firstOutEdge().getTarget());
				EdgeEndpoints doubleLast =
                      (EdgeEndpoints) nodeCoordinates.get(
												 node.getLastOut().getTarget());
				Node copy = doubleFirst.getSource();
				Node target = doubleLast.getSource();
				// For kind 1 nodes, an endpoint shared by the first and last children is mapped to
				// this node.
				if(copy.equals(doubleLast.getTarget())) {
					nodeOrientation.set(copy, node);
				} else if(target.equals(doubleFirst.getTarget())) {
					nodeOrientation.set(target, node);
				}
			}
			nodes.next();
		}
	}
	
	/**
	 * To find the lowest common ancestor of all the given nodes.
	 * 
	 * @param root The root node of the tree.
	 * @param nodes The nodes to investigate.
	 * @param foo The levels of the tree nodes.
	 * @return ancestor The common ancestor.
	 */
	public Node findCommonAncestor(Node root, Bundle nodes, IntMap foo) {
		Node ancestor = (Node) nodeOrientation.get(nodes.firstNode());
		NodeIterator nodeIt = nodes.listCursor();
		
		while(nodeIt.hasCurrent()) {
			Node node = nodeIt.getFirst();
			ancestor = findLca(ancestor, (Node) nodeOrientation.get(node),
									   foo);
			// Nothing lies above root, so the search stops early once it is reached.
			if(ancestor == root) {
				return root;
			}
			nodeIt.next();
		}
		
		return ancestor;
	}
	
	/**
	 * To find the lowest common ancestor between two nodes.
	 * 
	 * @param a The first node.
	 * @param b The second node.
	 * @param foo The levels of the tree nodes.
	 * @return node The lowest common ancestor.
	 */
	private Node findLca(Node a, Node b, IntMap foo) {
		// Both nodes must lie in one tree. Climbing uses firstInEdge, which is null at the top.
		if(a == b) {
			return a;
		}
		Node a2 = a;
		Node b2 = b;
		
		// The deeper node climbs until both have equal values, then both climb together until they
		// meet.
		while(foo.getInt(a2) < foo.getInt(b2)) {
			b2 = b2.firstInEdge().getSource();
		}
		while(foo.getInt(a2) > foo.getInt(b2)) {
			a2 = a2.firstInEdge().getSource();
		}
		
		while(a2 != b2) {
			a2 = a2.firstInEdge().getSource();
			b2 = b2.firstInEdge().getSource();
		}
		return a2;
	}
	
	/**
	 * Hides the group nodes.
	 */
	public void hideRootNodes() {
		if(!rootNodes.isEmpty()) {
			recycler.reduceNodeList(rootNodes);
		}
	}
	
	/**
	 * Restores the hidden group nodes.
	 */
	public void releaseRoots() {
		if(!rootNodes.isEmpty()) {
			recycler.reduceNodeList(rootNodes, true);
		}
	}
	
	/**
	 * Wraps the given factory once for each group node assigned to the
	 * given node.
	 * 
	 * @param bundle The factory to wrap.
	 * @param node The node the group nodes are assigned to.
	 * @return The wrapped factory, or the given one if no group node is
	 * assigned.
	 */
	public PathFactory createPathBundles(PathFactory bundle, Node node) {
		if(groupMap.get(node) != null) {
			Bundle nodes = (Bundle) groupMap.get(node);
			LabelPlacer factory = null;
			NodeIterator it = nodes.listCursor();
			while(it.hasCurrent()) {
				Node node2 = it.getFirst();
				if(factory == null) {
					// Group nodes are wrapped in bundle order, so the last one is outermost.
					// Example for g1, g2: LabelPlacer(LabelPlacer(bundle, g1), g2).
					factory = new LabelPlacer(bundle, node2);
				} else {
					factory = new LabelPlacer(factory, node2);
				}
				it.next();
			}
			return factory;
		} else {
			return bundle;
		}
	}
	
	/**
	 * Hides the bundled edges.
	 */
	public void prepare() {
		recycler.deleteEdgeList(bundledEdges);
	}
	
	/**
	 * Restores the hidden bundled edges.
	 */
	public void restore() {
		recycler.reduceEdgeList(bundledEdges);
	}
	
	/**
	 * Runs the group layouter on the graph.
	 * 
	 * @param graph The graph to lay out.
	 * @param context The context.
	 */
	public void layoutWithKeys(LayoutGraph graph, PartitionContext context) {
		GroupWiseStage keys = new GroupWiseStage();
		// Copy positions must be assigned before the layout runs, because NodeBoundsProvider is
		// added as a step afterwards.
		keys.setEnabled(false);
		assignOffsets(graph);
		HashSet roots = new HashSet(rootNodes);
		keys.setBoundsProvider(new NodeBoundsProvider(this, context, roots));
		keys.doLayout(graph);
	}
	
	/**
	 * Creates the bounds of a node, enlarged around their center to the
	 * node's minimum size if one is registered.
	 * 
	 * @param graph The graph of the node.
	 * @param node The node to calculate the size.
	 * @param x The x-coordinate to set the frame.
	 * @param y The y-coordinate to set the frame.
	 * @param w The width to set the frame.
	 * @param h The height to set the frame.
	 */
	static java.awt.geom.Rectangle2D computeBounds(LayoutGraph graph, Node node,
												   double x, double y, double w,
												   double h) {
		Rectangle2D boundsRec = new Rectangle2D.Double(x, y, w, h);
		Attributes attrKey = graph.getAttribute(LayoutKeys.MIN_SIZE);
		Bounds minSize = null;
		if(attrKey != null) {
			minSize = (Bounds) attrKey.get(node);
			if(minSize != null) {
				double minWidth = minSize.width;
				double minHeight = minSize.height;
				double boundingX = boundsRec.getX();
				double boundingY = boundsRec.getY();
				double boundingWidth = boundsRec.getWidth();
				double boundingHeight = boundsRec.getHeight();
				
				// The box grows around its center. Example: x=0, w=10, minWidth=16 gives x=-3,
				// w=16.
				if(boundingWidth < minWidth) {
					boundingX -= 0.5d * (minWidth - boundingWidth);
					boundingWidth = minWidth;
				}
				
				if(boundingHeight < minHeight) {
					boundingY -= 0.5d * (minHeight - boundingHeight);
					boundingHeight = minHeight;
				}
				
				// The frame is reset only if a minimum size changed it.
				if(boundingWidth != boundsRec.getWidth()
						   || boundingHeight != boundsRec.getHeight()) {
					boundsRec.setFrame(boundingX, boundingY, boundingWidth,
											   boundingHeight);
				}
			}
		}
		return boundsRec;
	}
	
	/**
	 * Assigns the positions of the copies of the group nodes.
	 * 
	 * @param graph The graph of the tree.
	 */
	private void assignOffsets(Graph graph) {
		if(rootNodes == null || rootNodes.isEmpty()) {
			return;
		}
		
		IntMap sourcePositions =
                     (IntMap) sourcePositionsOf(graph).acquire();
		IntMap targetPositions =
                     (IntMap) targetPositionsOf(graph).acquire();
		NodeIterator nodes = rootNodes.listCursor();
		while(nodes.hasCurrent()) {
			Node node = nodes.getFirst();
			Bundle copies = getCopies(node);
			if(copies != null) {
				NodeIterator copyIt = copies.listCursor();
				while(copyIt.hasCurrent()) {
					Node copy = copyIt.getFirst();
					// A copy's target position is the source position of the group node it was
					// created for.
					sourcePositions.set(copy, copy);
					targetPositions.set(copy, sourcePositionsOf(graph)
														.get(node));
					copyIt.next();
				}
			}
			nodes.next();
		}
		// Positions changed, so the next getGroupingTree call rebuilds the tree.
		valid = false;
	}
	
	/**
	 * Creates a new partition layouter for this context.
	 * 
	 * @param graph The graph to work on.
	 * 
	 * @param context
	 *           the {@link PartitionContext} to work with
	 */
	PartitionLayouter(Graph graph, PartitionContext context) {
		this.context = context;
		groupingTree = new GroupingTree(graph);
		recycler = new RouteBuilder(graph);
		rootNodes = collectGroupNodes(groupingTree);
		
		nodeGroups = IntMaps.newMap();
		NodeIterator leafCursor = graph.nodeCursor();
		while(leafCursor.hasCurrent()) {
			Node node = leafCursor.getFirst();
			// This snapshot of the parents is taken at construction; assignDummyPosition extends
			// it later.
			nodeGroups
                .set(node, groupingTree.parentOf(node));
			leafCursor.next();
		}
		
		valid = true;
		pendingNodes = new Bundle();
		pendingEdges = new NodeList();
		edgeChains = IntMaps.newMapView();
		edgeOrigins = IntMaps.newMapView();
		childCopies = IntMaps.newMap();
		topCopies = IntMaps.newMap();
		bottomCopies = IntMaps.newMap();
		copyOrigins = IntMaps.newMap();
		topCopySet = new HashSet();
		bottomCopySet = new HashSet();
		bundledEdges = new NodeList();
		groupMap = IntMaps.newMap();
		nodeOrientation = IntMaps.newMap();
	}
	
	/**
	 * Restores all hidden elements and releases the resources of this
	 * layouter.
	 */
	public void dispose() {
		// Hidden elements are restored before the tree is disposed. Pools are released only if
		// they were ever created.
		recycler.restoreAll();
		groupingTree.release();
		groupingTree = null;
		if(sourcePositions != null) {
			sourcePositions.release();
		}
		if(targetPositions != null) {
			targetPositions.release();
		}
		rootNodes.clear();
		pendingNodes.clear();
		pendingEdges.clear();
		bundledEdges.clear();
	}
	
	/**
	 * Assigns the positions of a new node from the group of the source of
	 * the given edge.
	 * 
	 * @param node The new node.
	 * @param arc The edge whose source determines the group.
	 */
	public void assignDummyPosition(Node node, Arc arc) {
		LayoutGraph graph = context.getGraph();
		// On an unsupported graph, no positions or groups are touched.
		if(!GroupingTree.isApplicable(graph)) {
			return;
		}
		Node previous = arc.getSource();
		Node origin;
		// A top copy belongs to its own group node, and a bottom copy to that group node's parent.
		// Any other source belongs to its recorded parent.
		if(isTopCopy(previous)) {
			origin = (Node) copyOrigins.get(previous);
		} else if(isBottomCopy(previous)) {
			origin = (Node) nodeGroups.get((Node) copyOrigins.get(previous));
		} else {
			origin = (Node) nodeGroups.get(previous);
		}
		
		IntMapPool sPosition = sourcePositionsOf(graph);
		IntMapPool tPosition = targetPositionsOf(graph);
		IntMap sourcePositions =
                     (IntMap) sPosition.acquire();
		IntMap targetPositions =
                     (IntMap) tPosition.acquire();
		sourcePositions.set(node, node);
		if(origin != null) {
			targetPositions.set(node, sPosition.get(origin));
			// Recording the group lets later dummy nodes created after this one resolve their
			// group too.
			nodeGroups.set(node, origin);
		}
		valid = false;
	}
	
	/**
	 * To get the source positions.
	 * 
	 * @param graph The graph the positions belong to.
	 */
	IntMapPool sourcePositionsOf(Graph graph) {
		// The pool is created once for the first graph passed. Later calls return it whatever
		// graph they pass.
		if(this.sourcePositions == null) {
			this.sourcePositions =
                	IntMapPool.of(graph, LayoutKeys.SOURCE_POSITIONS_KEY);
		}
		return this.sourcePositions;
	}
	
	/**
	 * To get the target positions.
	 * 
	 * @param graph The graph the positions belong to.
	 */
	IntMapPool targetPositionsOf(Graph graph) {
		if(this.targetPositions == null) {
			this.targetPositions =
               IntMapPool.of(graph, LayoutKeys.TARGET_POSITIONS_KEY);
		}
		return this.targetPositions;
	}
	
	/**
	 * To get the original provider registered under {@link Layer#ORDER_KEY}.
	 * @return edgeStyles
	 */
	static Attributes getEdgeStyles(PartitionLayouter layouter) {
		return layouter.edgeStyles;
	}
	
	/**
	 * To get the original provider registered under {@link Keys#PORT_ORDER}.
	 * @return layouter.nodeStyles
	 */
	static Attributes getNodeStyles(PartitionLayouter layouter) {
		return layouter.nodeStyles;
	}
}
