/*
 * Lays out a general graph by cutting it down to a tree, running the core layout on that tree,
 * then restoring the cut edges and routing them separately. doLayout hides edges flagged under
 * NON_TREE_EDGES_DPKEY and adds temporary edges that join component roots inside groups. Through
 * RouteBuilder it removes self-loops, non-tree edges and the edges of group nodes, then calls
 * layoutCore and brings the removed edges back. The edges brought back are marked in a CapacityMap
 * for runLayout, which runs a ReRouteStage first when more than one marked edge is active.
 * applyEdgeStyles then lays out their labels with the secondary stage. runLayout and
 * applyEdgeStyles remove each data key they set on the graph and then put back any earlier value.
 */
package app.layout.tree;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.DataAccessor;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.NodeMap;
import app.graph.Graph;
import app.config.ConstraintWrapper;
import app.config.IntMaps;
import app.config.RouteBuilder;
import app.config.Tracker;
import app.partition.GraphUtil;
import app.partition.ReductionHelper;
import app.partition.Trees;
import app.geom.DoubleRect;
import app.layout2.CoreLayouter;
import app.layout2.DelegatingLayouter;
import app.layout2.EdgeCost;
import app.layout2.Keys;
import app.layout2.LayoutGraph;
import app.layout2.LayoutOptions;
import app.layout2.SweepItem;
import app.layout2.Vertex;
import app.layout2.routing.GroupingTree;

/**
 * Wrapper stage that temporarily reduces the layout graph to a tree, runs the
 * core layouter on the reduced graph, and restores the removed edges afterwards.
 * The restored edges are then routed by the delegate layouter, and the labels
 * of these edges are handled by the secondary layouter.
 */
public class TreeReductionStage extends DelegatingLayouter {

	/** Data provider key for edges that should be treated as non-tree edges. */
	public static final Object NON_TREE_EDGES_DPKEY = "TreeReductionStage#NON_TREE_EDGES_DPKEY";

	/**
	 * Cost settings used for edges without an entry under EDGE_COST_KEY.
	 */
	private LayoutOptions defaultSettings = new LayoutOptions();
	
	/**
	 * When true, groups are assigned before roots are picked and before the movable edges are
	 * chosen.
	 */
	private boolean recomputeEdges;
	/**
	 * Set by doLayout on the reduced graph; when true, runLayout never uses the ReRouteStage.
	 */
	private boolean notTreeGraph;
	
	/**
	 * Routes the restored edges; it starts as the result of createSubStage.
	 */
	private CoreLayouter delegate = createSubStage();
	/**
	 * Key under which runLayout publishes the map of edges to route while the delegate runs.
	 */
	private Object intermediateKey;
	private CoreLayouter secondaryStage;
	/**
	 * Key under which applyEdgeStyles publishes the selected labels while secondaryStage runs.
	 */
	private Object secondaryKey;
	
	public TreeReductionStage() {
	}

	public TreeReductionStage(CoreLayouter delegate) {
		super(delegate);
	}

	/**
	 * Every graph is accepted; graphs that are not trees are reduced in doLayout.
	 */
	public boolean canLayout(LayoutGraph graph) {
		return true;
	}

	// Connects the roots of all components adjacent to the group node to a single root.
	private static NodeList mergeCycleEdges(Node groupNode, GroupingTree tree, Attributes groupMap, Node[] rootNodes) {
		Graph originalGraph = tree.getGraph();
		NodeList mergeEdges = new NodeList();
		
		Node connectionPoint = null;
		for (NodeIterator it = tree.getChildren(groupNode).listCursor(); it.hasCurrent(); it.next()) {
			Node neighbour = it.getFirst();
			if (!tree.isGroupNode(neighbour)) {
				// The first non-group child's component root becomes the connection point. Every
				// other distinct root gets an edge from it, and its entry is redirected. Example:
				// children in components 0, 1 and 1 with roots r0 and r1 add a single edge r0 to
				// r1. The third child then finds rootNodes[1] equal to r0 and adds nothing.
				int component = groupMap.getInt(neighbour);
				Node neighbourRoot = rootNodes[component];
				if (connectionPoint == null) {
					connectionPoint = neighbourRoot;
				} else if (neighbourRoot != connectionPoint) {
					Arc mpe = originalGraph.createEdge(connectionPoint, neighbourRoot);
					mergeEdges.add(mpe);
					rootNodes[component] = connectionPoint;
				}
			}
		}
		
		return mergeEdges;
	}

	/**
	 * Returns the temporary root-joining edges; the list is empty when grouping does not apply or
	 * the graph is simple.
	 */
	private NodeList findNonTreeEdges(LayoutGraph graph) {
		NodeList nontree = new NodeList();
		if (!GroupingTree.isApplicable(graph) || isSimple(graph))
			return nontree;

		IntMap componentIndex = IntMaps.newMap();
		int componentCount = GraphUtil.countComponents(graph, componentIndex);
		Node[] rootNodes = new Node[componentCount];
		Tracker gt = new Tracker(graph, componentIndex);
		// Each component index is passed to the Tracker before layoutRootNode picks that
		// component's root; release runs once after the loop.
		for (int i = 0; i < componentCount; i++) {
			gt.track(new Integer(i));
			rootNodes[i] = layoutRootNode(graph);
		}
		gt.release();
		
		GroupingTree groups = new GroupingTree(graph);
		Node root = groups.getRootNode();
		// Every group node in the grouping tree links the components of its non-group children.
		for (NodeIterator it = groups.getSubtree(root).listCursor(); it.hasCurrent(); it.next()) {
			Node n = it.getFirst();
			if (groups.isGroupNode(n))
				nontree.addAll(mergeCycleEdges(n, groups, componentIndex, rootNodes));
		}
		
		groups.release();
		
		return nontree;
	}

	private Node layoutRootNode(LayoutGraph graph) {
		RouteBuilder builder = new RouteBuilder(graph);
		if (getRecomputeEdges())
			TreeLayout.assignGroups(graph, builder, null);
			
		Node root;
		// A rooted graph uses its single node with in-degree 0; any other graph uses its first
		// node.
		if (isRooted(graph))
			root = Trees.findRoot(graph);
		else
			root = graph.firstNode();
			
		// Puts back whatever was removed through the builder, so the graph is unchanged when the
		// root is returned.
		builder.reduceGraph();
		return root;
	}

	public void doLayout(LayoutGraph graph) {
		// Edges marked in this map are hidden for the reduction and come back after the core layout.
		// They are then routed along with the removed edges.
		Attributes nonTree = graph.getAttribute(NON_TREE_EDGES_DPKEY);
		NodeList hidden = new NodeList();
		if (nonTree != null) {
			for (ArcIterator it = graph.edgeCursor(); it.hasCurrent(); it.next()) {
				if (nonTree.getBool(it.getNode())) {
					graph.hideEdge(it.getNode());
					hidden.add(it.getNode());
				}
			}
		}
		
		// The joining edges are added before any deletion, while every component is still whole.
		NodeList nonTreeEdges = findNonTreeEdges(graph);
		Bundle cyclicNodes = findCyclicNodes(graph);
		
		RouteBuilder pb = null;
		// Group nodes with a non-empty subtree are taken out before the tree edges are chosen.
		if (!cyclicNodes.isEmpty()) {
			pb = new RouteBuilder(graph);
			pb.reduceNodeList(cyclicNodes);
		}

		// The self-loops, collected before any deletion so that exactly these edges can be hidden
		// after the graph is cut down to a tree; they come back with the removed edges.
		NodeList detachEdges = selfLoops(graph);
		boolean recomputeGroups = getRecomputeEdges();
		// The edges to remove are all edges that findReductionNodes does not list.
		NodeList reduceEdges = collectMovableNodes(graph, recomputeGroups);

		RouteBuilder builder = new RouteBuilder(graph);
		builder.deleteEdgeList(reduceEdges);

		// When group assignment leaves the graph unstable, the removed edges are restored, chosen
		// again without groups and deleted again.
		if (recomputeGroups && !TreeLayout.isStable(graph)) {
			builder.reduceEdgeList(reduceEdges);
			reduceEdges = collectMovableNodes(graph, false);
			builder.deleteEdgeList(reduceEdges);
		}
		
		notTreeGraph = !isRooted(graph);

		ArcIterator it;
		for (it = detachEdges.listCursor(); it.hasCurrent(); it.next()) {
			// Loops already deleted as part of reduceEdges have no graph and are not deleted a
			// second time.
			if (it.getNode().getGraph() != null)
				builder.deleteEdge(it.getNode());
		}
		// Self-loops join the removed edges, so they come back and are routed with them.
		reduceEdges.addAll(detachEdges);
		
		if (pb != null) {
			// Group nodes come back before the core layout, but their edges are removed, so the core
			// layouter places them without them.
			pb.reduceGraph();
			
			for (NodeIterator nit = cyclicNodes.listCursor(); nit.hasCurrent(); nit.next()) {
				Node n = nit.getFirst();
				
				ArcIterator it2;
				// Each edge reached from a group node's linked cursor is removed for the core
				// layout and added to the list of edges to restore.
				for (it2 = n.newLinkedCursor(); it2.hasCurrent(); it2.next()) {
					Arc a = it2.getNode();
					reduceEdges.add(a);
					builder.deleteEdge(a);
				}
			}
		}
		
		layoutCore(graph);
		
		// The removed edges come back only after the core layout, so the core layout sees only the
		// tree.
		builder.reduceEdgeList(reduceEdges);
		
		for (it = hidden.listCursor(); it.hasCurrent(); it.next()) {
			graph.restoreEdge(it.getNode());
		}
		// the edges that joined the roots of the groups' components served the core layout only
		for (it = nonTreeEdges.listCursor(); it.hasCurrent(); it.next()) {
			graph.removeArc(it.getNode());
		}
		// Edges hidden at the start are routed along with the restored ones.
		reduceEdges.addAll(hidden);
		
		if (!reduceEdges.isEmpty()) {
		
			// The selection accessor is used only when intermediateKey is set and its attribute is
			// a DataAccessor; each routed edge is then also flagged in it.
			DataAccessor selection = null;
			if (intermediateKey != null)
				if (graph.getAttribute(intermediateKey) instanceof DataAccessor)
					selection = (DataAccessor) graph.getAttribute(intermediateKey);
					
			// The map marks the edges to route; it is passed to runLayout.
			CapacityMap capMap = IntMaps.newMapView();
			for (ArcIterator eit = reduceEdges.listCursor(); eit.hasCurrent(); eit.next()) {
				capMap.set(eit.getNode(), true);
				if (selection != null)
					selection.setBool(eit.getNode(), true);
			}
			
			runLayout(graph, capMap);
			
			applyEdgeStyles(graph, reduceEdges);
		}
	}

	/**
	 * Collects group nodes whose subtree is non-empty; the bundle is empty when grouping does not
	 * apply.
	 */
	private static Bundle findCyclicNodes(LayoutGraph graph) {
		Bundle cyclicNodes = new Bundle();
		
		if (GroupingTree.isApplicable(graph)) {
			GroupingTree gt = new GroupingTree(graph);
			for (NodeIterator it = graph.nodeCursor(); it.hasCurrent(); it.next()) {
				Node node = it.getFirst();
				if (gt.isGroupNode(node) && !gt.getSubtree(node).isEmpty())
					cyclicNodes.add(node);
			}
			gt.release();
		}
		
		return cyclicNodes;
	}

	// Routes the marked edges with the delegate; with several active branches a ReRouteStage runs first.
	protected void runLayout(LayoutGraph graph, CapacityMap edgeMap) {
		boolean usingCycleStage = false;
		// The ReRouteStage runs only when more than one marked edge is active and the reduced
		// graph was a rooted tree.
		if (countBranches(graph, getDefaultSettings(), edgeMap) > 1)
			if (!this.notTreeGraph)
				usingCycleStage = true;
		
		// With no delegate and no reroute stage, there is nothing to route.
		if (this.delegate == null && !usingCycleStage)
			return;
		
		Attributes oldReroute = null;
		Attributes oldKey = null;
		
		if (usingCycleStage) {
			// The previous REROUTE_KEY value is saved, and the default settings are wrapped for
			// the stage.
			oldReroute = graph.getAttribute(ReRouteStage.REROUTE_KEY);
			graph.setAttribute(ReRouteStage.REROUTE_KEY, ConstraintWrapper.wrap(getDefaultSettings()));
			ReRouteStage stage = new ReRouteStage();
			stage.setCapacityMap(edgeMap);
			stage.doLayout(graph);
			
			CapacityMap selectedNodes = IntMaps.newMapView();
			ArcIterator it;
			// After rerouting, the delegate gets the self-loops plus the marked edges whose cost
			// is inactive.
			for (it = graph.edgeCursor(); it.hasCurrent(); it.next()) {
				Arc arc = it.getNode();
				if (arc.isLoop() || (edgeMap.getBool(arc) && !getEdgeData(graph, arc).isActive()))
					selectedNodes.set(arc, true);
			}
			
			if (this.intermediateKey != null) {
				oldKey = graph.getAttribute(this.intermediateKey);
				graph.setAttribute(this.intermediateKey, selectedNodes);
			}
			if (this.delegate != null) {
				if (this.delegate instanceof RecursiveStage)
					((RecursiveStage)this.delegate).selectedNodes = selectedNodes;
				this.delegate.doLayout(graph);
			}
			
			graph.removeAttribute(ReRouteStage.REROUTE_KEY);
			if (oldReroute != null)
				graph.setAttribute(ReRouteStage.REROUTE_KEY, oldReroute);
		} else {
			if (this.intermediateKey != null) {
				oldKey = graph.getAttribute(this.intermediateKey);
				graph.setAttribute(this.intermediateKey, edgeMap);
			}
			if (this.delegate != null && this.delegate instanceof RecursiveStage)
				((RecursiveStage)this.delegate).selectedNodes = edgeMap;
			// delegate is non-null here, because the null case without a reroute stage already
			// returned.
			this.delegate.doLayout(graph);
		}
		
		// The published key is removed first, and any earlier value under it is put back.
		graph.removeAttribute(this.intermediateKey);
		if (oldKey != null)
			graph.setAttribute(this.intermediateKey, oldKey);
	}

	private void applyEdgeStyles(LayoutGraph graph, NodeList edges) {
		if (this.secondaryStage == null) return;
		
		NodeMap selectedEdges = IntMaps.newIndexedMap();
		boolean hasSelection = false;
		// Every label vertex of the given edges is flagged; the secondary stage runs only if at
		// least one label exists.
		for (ArcIterator a = edges.listCursor(); a.hasCurrent(); a.next()) {
			Vertex[] ids = graph.edgeArrayOf(a.getNode());
			for (int i = 0; i < ids.length; i++) {
				selectedEdges.setBool(ids[i], true);
				hasSelection = true;
			}
		}
		
		if (hasSelection) {
			Attributes oldKey = null;
			if (this.secondaryKey != null) {
				oldKey = graph.getAttribute(this.secondaryKey);
				graph.setAttribute(this.secondaryKey, selectedEdges);
			}
			
			this.secondaryStage.doLayout(graph);
			
			// The label boxes that the secondary stage produced are copied into the SWEEP_ITEMS
			// entries.
			Attributes items = graph.getAttribute(Keys.SWEEP_ITEMS);
			if (items != null) applyEdgeAttributes(graph, edges, items);
			
			graph.removeAttribute(this.secondaryKey);
			if (oldKey != null)
				graph.setAttribute(this.secondaryKey, oldKey);
		}
	}

	private static void applyEdgeAttributes(LayoutGraph graph, NodeList edges, Attributes edgeData) {
		for (ArcIterator a = edges.listCursor(); a.hasCurrent(); a.next()) {
			Arc arc = a.getNode();
			
			Vertex[] ids = graph.edgeArrayOf(arc);
			// Edges without labels, or whose item count differs from their label count, are
			// skipped.
			if (ids == null || ids.length <= 0) continue;
			SweepItem[] items = (SweepItem[])edgeData.get(arc);
			if (items.length != ids.length) continue;
			
			// the boxes the label layouter gave the labels
			for (int i = 0; i < ids.length; i++) {
				DoubleRect bounds = ids[i].getLabelModel();
				if (bounds != null)
					items[i].setValue(bounds);
			}
		}
	}

	/**
	 * Returns the edge's cost from EDGE_COST_KEY, or a new EdgeCost built from the default cost.
	 */
	private EdgeCost getEdgeData(LayoutGraph graph, Arc arc) {
		Attributes costs = graph.getAttribute(LayoutOptions.EDGE_COST_KEY);
		if (costs != null) {
			Object cost = costs.get(arc);
			if (cost != null) return (EdgeCost)cost;
		}
		return new EdgeCost(this.defaultSettings.getDefaultCost());
	}

	public LayoutOptions getDefaultSettings() {
		return this.defaultSettings;
	}
	
	/**
	 * Returns the edges not listed by findReductionNodes. With groups, assignGroups runs first; if
	 * any chosen edge has an endpoint with a group entry, the group-free choice is used instead.
	 */
	private static NodeList collectMovableNodes(LayoutGraph graph, boolean groups) {
		if (groups) {
			RouteBuilder builder = new RouteBuilder(graph);
			IntMap groupMap = IntMaps.newMap();
			TreeLayout.assignGroups(graph, builder, groupMap);
			NodeList reduceNodes = ReductionHelper.findReductionNodes(graph);
			NodeList reduceEdges = new NodeList(graph.edgeCursor());
			reduceEdges.removeAll(reduceNodes);
			
			boolean ok = true;
			ArcIterator it;
			for (it = reduceEdges.listCursor(); it.hasCurrent(); it.next()) {
				if (hasEndpointMapping(it.getNode(), groupMap)) {
					ok = false;
					break;
				}
			}
			
			// The builder's changes are undone before either outcome returns.
			builder.reduceGraph();
			
			if (ok) return reduceEdges;
			return collectMovableNodes(graph, false);
		} else {
			NodeList reduceNodes = ReductionHelper.findReductionNodes(graph);
			NodeList reduceEdges = new NodeList(graph.edgeCursor());
			reduceEdges.removeAll(reduceNodes);
			return reduceEdges;
		}
	}

	static boolean isEdgeMapped(Arc edge, Attributes epData) {
		return hasEndpointMapping(edge, epData);
	}

	/**
	 * True when either endpoint has a non-null entry.
	 */
	private static boolean hasEndpointMapping(Arc arc, Attributes epData) {
		return epData.get(arc.getSource()) != null || epData.get(arc.getTarget()) != null;
	}

	/**
	 * Counts the marked edges whose cost, or the default cost when an edge has none, is active.
	 * Example: three marked edges, one inactive, one active and one without cost under an active
	 * default, give 2.
	 */
	private static int countBranches(LayoutGraph graph, LayoutOptions settings, CapacityMap edgeMap) {
		int selectedEdges = 0;
		Attributes costs = graph.getAttribute(LayoutOptions.EDGE_COST_KEY);
		
		ArcIterator it;
		for (it = graph.edgeCursor(); it.hasCurrent(); it.next()) {
			boolean edgeSelected = edgeMap.getBool(it.getNode());
			if (edgeSelected) ++selectedEdges;
		}
		
		// With at most one marked edge, no branching exists.
		if (selectedEdges <= 1)
			return 0;
		
		// Without a cost map, every edge in the graph counts when the default is active; for
		// example, 2 marked edges out of 10 give 10.
		if (selectedEdges > 1 && costs == null)
			return settings.getDefaultCost().isActive() ? graph.getEdgeCount() : 0;
		
		int branches = 0;
		for (it = graph.edgeCursor(); it.hasCurrent(); it.next()) {
			Object cost = costs.get(it.getNode());
			
			boolean edgeSelected = edgeMap.getBool(it.getNode());
			
			if (edgeSelected)
				if (cost != null) {
					if (((EdgeCost)cost).isActive())
						++branches;
				} else if (settings.getDefaultCost().isActive()) {
					++branches;
				}
		}
		
		return branches;
	}

	public boolean getRecomputeEdges() {
		return this.recomputeEdges;
	}
	
	public void setRecomputeEdges(boolean enable) {
		this.recomputeEdges = enable;
	}
	
	public CoreLayouter getDelegate() {
		return this.delegate;
	}
	
	public void setDelegate(CoreLayouter layouter) {
		this.delegate = layouter;
	}
	
	public Object getIntermediateKey() {
		return this.intermediateKey;
	}
	
	public void setIntermediateKey(Object dataKey) {
		this.intermediateKey = dataKey;
	}

	public CoreLayouter getSecondaryStage() {
		return this.secondaryStage;
	}
	
	public void setSecondaryStage(CoreLayouter layouter) {
		this.secondaryStage = layouter;
	}

	public Object getSecondaryKey() {
		return this.secondaryKey;
	}
	
	public void setSecondaryKey(Object dataKey) {
		this.secondaryKey = dataKey;
	}

	/**
	 * Creates a default delegate layouter.
	 * @return the recursive tree layout stage.
	 */
	public CoreLayouter createSubStage() {
		return new RecursiveStage();
	}

	/**
	 * Whether the graph is one tree whose arcs all point away from its root.
	 */
	private static boolean isRooted(LayoutGraph graph) {
		int roots = 0;
		for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next())
			if (it.getFirst().getInDegree() == 0)
				roots++;
		// An empty graph has no root and is never rooted.
		return roots == 1 && BaseTreeLayouter.isForest(graph);
	}

	/**
	 * Whether the graph has neither self-loops nor two arcs between the same two nodes.
	 */
	private static boolean isSimple(LayoutGraph graph) {
		java.util.Set pairs = new java.util.HashSet();
		for (ArcIterator it = graph.edgeCursor(); it.hasCurrent(); it.next()) {
			Arc a = it.getNode();
			if (a.isLoop())
				return false;
			Node u = a.getSource(), v = a.getTarget();
			// Each pair is ordered by index, so arcs 1 to 2 and 2 to 1 both give [1, 2], and the
			// second one returns false.
			java.util.List pair = u.getIndex() < v.getIndex() ? java.util.Arrays.asList(u, v) : java.util.Arrays.asList(v, u);
			if (!pairs.add(pair))
				return false;
		}
		return true;
	}

	private static NodeList selfLoops(LayoutGraph graph) {
		NodeList loops = new NodeList();
		for (ArcIterator it = graph.edgeCursor(); it.hasCurrent(); it.next())
			if (it.getNode().isLoop())
				loops.add(it.getNode());
		return loops;
	}
}
