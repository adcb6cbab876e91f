package layout.orthogonal.nodesplit;

import java.util.ArrayList;
import java.util.HashSet;

import app.config.ArraySorter;
import app.config.ConstraintWrapper;
import app.config.IntMaps;
import app.geom.Bounds;
import app.graph.ArcIterator;
import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.Switches;
import app.layout2.Compactor;
import app.layout2.EdgeListAccess;
import app.layout2.EventPoint;
import app.layout2.Keys;
import app.layout2.LayoutGraph;
import app.layout2.MultiStageLayouter;
import app.layout2.SweepItem;
import app.layout2.routing.GroupingTree;
import app.layout2.routing.LayoutKeys;
import app.layout2.routing.Options;
import app.layout.segment.NodeBounds;
import app.layout.orthogonal.SegmentKeys;
import app.graph.model.KeyedNode;
import app.graph.model.NodeOps;
import app.graph.model.TreeBuilder;
import app.graph.model.TreeFactory;
import alias.unify.FlowUtils;
import alias.unify.LayoutRunner;
import alias.unify.PointsToState;
import alias.unify.Propagator;
import alias.unify.Sweeper;
import app.layout2.segment.sweep.EdgeCollector;
import app.sweep.EdgeFlipper;
import app.layout2.segment.sweep.Layer;
import app.layout2.segment.sweep.LayoutTracer;
import app.layout2.segment.sweep.SweepSplitter;

/**
 * Multi-stage layouter that prepares the graph, splits arcs between nested groups,
 * runs the layer layout and cleans up the graph afterwards.
 */
public class LayeredLayout extends MultiStageLayouter {
	/** Default bounds for arcs without bounds of their own */
	private NodeBounds defaultBox;
	/** Label tree of the nodes */
	private TreeBuilder nodeLabels = null;
	
	private PointsToState routedGraph;
	private LayoutGraph graph;
	private NodeList edgeSet;
	private Bundle nodeBundle;
	private long timeLimit = Long.MAX_VALUE;
	private boolean traceEnabled, directed;
	private boolean straighten = true;
	private boolean compress, flatten = true, compact = true;
	private int maxIterations, passes = 1;
	
	public LayeredLayout() {
		setHasFinalStage(false);
		setHasPostLayoutStage(false);
		setEdgeStage(new Options());
		setHasEdgeStage(true);
		defaultBox = new NodeBounds();
		setMaxIterations(25);
	}
	
	/**
	 * Retrieves the time limit.
	 * @return the time limit
	 */
	public long getTimeLimit() {
		return timeLimit;
	}

	/**
	 * Sets up the time limit of the layout. A limit of 0, or a limit below 10000 for graphs
	 * with more than 1000 nodes, switches the optional passes off.
	 * @param timeLimit the time limit
	 */
	public void setTimeLimit(long timeLimit) {
		this.timeLimit = timeLimit;
	}

	public boolean isDirected() {
		return directed;
	}

	public void setDirected(boolean b) {
		directed = b;
	}

	public boolean isTraceEnabled() {
		return traceEnabled;
	}

	public void setTraceEnabled(boolean b) {
		traceEnabled = b;
	}

	public boolean isStraighten() {
		return straighten;
	}

	public void setStraighten(boolean a) {
		straighten = a;
	}

	public boolean isCompress() {
		return compress;
	}

	public void setCompress(boolean f) {
		compress = f;
	}

	/**
	 * Assigns the label tree of the nodes
	 */
	public void setNodeLabels(TreeBuilder nodeLabels) {
		this.nodeLabels = nodeLabels;
	}

	/**
	 * Retrieves the default bounds for arcs
	 * @return the default bounds assumed for arcs without bounds of their own
	 */
	public NodeBounds getDefaultBox() {
		return defaultBox;
	}

	/**
	 * Sets up the default bounds for arcs without bounds of their own
	 * @param defaultBox the default bounds
	 */
	public void setDefaultBox(NodeBounds defaultBox) {
		this.defaultBox = defaultBox;
	}

	/**
	 * Sets the maximum number of iterations handed to the layer layout.
	 * @param maxIterations the maximum number of iterations
	 */
	public void setMaxIterations(int maxIterations) {
		this.maxIterations = maxIterations;
	}
	
	public int getMaxIterations() {
		return maxIterations;
	}
	
	/**
	 * Sets up the number of passes handed to the layout runner.
	 * @param passes the number of passes
	 */
	public void setPasses(int passes) {
		this.passes = passes;
	}
	
	/**
	 * Retrieves the number of passes.
	 * @return the number of passes
	 */
	public int getPasses() {
		return passes;
	}
	
	/**
	 * Enables/disables compaction. Default is enabled.
	 */
	public void setCompact(boolean n) {
		compact = n;
	}
	
	/**
	 * Tells if compaction is enabled.
	 */
	public boolean isCompact() {
		return compact;
	}

	/**
	 * Enables/disables flattening. Default is enabled.
	 */
	public void setFlatten(boolean c) {
		flatten = c;
	}
	
	/**
	 * Tells if flattening is enabled.
	 * @return true or false
	 */
	public boolean isFlatten() {
		return flatten;
	}

	
	public boolean needsPreparation(LayoutGraph g) {
		return true;
	}
	
	public void prepareGraph(LayoutGraph g) {
		boolean verbose = NodeSplitLayouter.debug;
		graph = g;
		
		boolean flattened = isFlatten();
		boolean compacted = isCompact();
		boolean oblong = straighten;
		boolean condensed = compress;
		// a tight time limit switches the optional passes off
		if (timeLimit < Long.MAX_VALUE) {
			// For example, 1500 nodes with a limit of 5000 turns off compaction, flattening,
			// straightening and compression, while 500 nodes with the same limit keeps them.
			if (timeLimit == 0 || (graph.getNodeCount() > 1000 && timeLimit < 10000)) {
				compacted = 
					flattened = oblong = condensed = false;
			}
		}
		
		
		nodeBundle = new Bundle();
		edgeSet = new NodeList();
		nodeBundle.fillFrom(graph.nodes());
		edgeSet.fillFrom(graph.arcs());
		
		// copy the bounds of every arc, using the default bounds where none are given
		Attributes edgeSizer = graph.getAttribute(SegmentKeys.ARC_BOUNDS_KEY);
		// Every arc gets its own copy of its bounds, or of the default bounds, so later changes to
		// the parts of split arcs never touch the caller's bounds objects. The caller's attribute
		// is put back after the layout.
		CapacityMap arcDetails = IntMaps.newMapView();
		ArcIterator arcs = graph.arcs();
		sizing: {
			while (arcs.hasCurrent()) {
				Arc a = arcs.getNode();
				NodeBounds b = sizeOf(a, edgeSizer);
				if (verbose)
					break sizing;
				if (b != null) {
					arcDetails.set(a, b.copy());
				}
				arcs.next();
				if (verbose) {
					Switches.enabled = !Switches.enabled;
					break;
				}
			}
			graph.setAttribute(SegmentKeys.ARC_BOUNDS_KEY, arcDetails);
		}
		// Holds the sorted sweep items of each arc. It becomes the graph's edge list map after the
		// layout only if the graph had no sweep items attribute.
		CapacityMap arcSplitMap = graph.newEdgeListMap();
		// grab the sweep items of the arcs from the graph if present
		Attributes arcConstraints = graph.getAttribute(Keys.SWEEP_ITEMS_KEY);
		EdgeListAccess sweepInfoAccess = null;
		labels: {
			if (arcConstraints != null) {
				sweepInfoAccess = new TracingProperty(null);
				sweepInfoAccess.begin(graph);
				// keep the sweep items of each arc as a sorted list
				ArcIterator all = graph.arcs();
				while (all.hasCurrent()) {
					Arc a = all.getNode();
					SweepItem[] items = (SweepItem[])arcConstraints.get(a);
					if (verbose)
						break labels;
					if (items != null) {
						ArrayList sortMe = copyToList(items);
						// The halves made in distributeBends keep this order, because they are
						// filled in list order.
						ArraySorter.sort(sortMe, new SplitPriorityComparator());
						arcSplitMap.set(a, sortMe);
					}
					all.next();
				}
			}
			// A tree assigned through setNodeLabels is used for one run only, since the field is
			// cleared at the end.
			if (nodeLabels == null)
				nodeLabels = TreeFactory.buildTree(graph);
		}
		
		Attributes ns = graph.getAttribute(LayoutKeys.OVERRIDE_BOUNDS_KEY);
		GroupingTree compressor = null;
		routing: {
			if (ns != null) {
				compressor = new GroupingTree(graph);
				NodeIterator ls = graph.nodes();
				while (ls.hasCurrent()) {
					Node n = ls.getFirst();
					KeyedNode label = nodeLabels.findNode(n);
					if (verbose)
						break routing;
					if (label != null && label.isLeaf() && compressor.accepts(n)) {
						Bounds b = (Bounds)ns.get(n);
						Bounds current = graph.getNodeSize(n);
						if (b != null) {
							// Takes the larger width and the larger height, so a size never
							// shrinks: current 40x20 and override 30x50 give 40x50.
							graph.setNodeLocation(n, Math.max(current.width, b.width), Math.max(current.height, b.height));
						}
					}
					ls.next();
				}
				compressor.finish();
			}
			
			// Needs the label tree and must come after the override sizes above, because it is
			// built from the graph as it stands now.
			routedGraph = new PointsToState(graph, nodeLabels);
		}
		// mark the arcs of the routing graph as visited
		ArcIterator as = routedGraph.getGraph().arcs();
		visiting: {
			while (as.hasCurrent()) {
				Arc a = as.getNode();
				routedGraph.setVisited(a);
				as.next();
				if (verbose) {
					break visiting;
				}
			}
			// append dummy nodes to split arcs
			insertBendNodes(arcSplitMap, arcDetails);
		}
		ArcIterator sweep = Sweeper.forwardSweep(routedGraph.getGraph(), routedGraph.getPartition()).listCursor();
		removing: {
			while (sweep.hasCurrent()) {
				Arc a = sweep.getNode();
				routedGraph.setRemoved(a);
				sweep.next();
				if (verbose) break removing;
			}
			FlowUtils.redirectEndpoints(routedGraph, arcSplitMap, arcDetails);
		}
		
		LayoutTracer comp = null;
		if (isTraceEnabled()) {
			comp = new LayoutTracer();
		}
		if (comp != null) {
			comp.setLabelMap(arcDetails);
		}
		
		if (comp != null)
			comp.setNodeEdges(graph, new HashSet(edgeSet));

		// set up the layer layout
		Layer l2 = new Layer();
		l2.setLayoutListener(comp);
		l2.setMaxIterations(maxIterations);
		l2.setDefaultBox(defaultBox);
		l2.setRecompute(false);
		l2.setDirected(isDirected());
		l2.setRoutedGraph(routedGraph);
		l2.setTimeLimit(timeLimit);
		LayoutRunner run = new LayoutRunner(routedGraph, edgeSet);
		run.setAlgorithm(passes);
		run.setListener(comp);
		run.setConstrained(flattened);
		run.setEnabled(compacted);
		l2.setRunner(run);
		l2.setPrepared(false);
		NodeSplitLayouter splitter = new NodeSplitLayouter(routedGraph, edgeSet);
		l2.setNodeSplitter(splitter);
		
		SourceCollector residual = new SourceCollector();
		residual.setCompressed(condensed);
		residual.setStraightened(oblong);
		residual.setNodeLabels(nodeLabels);
		residual.setGraph(routedGraph);
		l2.setCollector(residual);
		HaloStage stage = new HaloStage();
		stage.setLayoutListener(comp);
		// border of 5 while the layers are laid out
		graph.setAttribute(HaloStage.borderKey, ConstraintWrapper.wrap(new Integer(5)));
		// Mode 2 while straightening is on, otherwise mode 3.
		stage.setMode(oblong ? 2 : 3);
		l2.setHalo(stage);
		l2.setHasConstraints(graph.getAttribute(Keys.CONSTRAINT_KEY) != null);
		l2.setHasSweepItems(graph.getAttribute(Keys.SWEEP_ITEMS_KEY) != null);
		Propagator prop = new Propagator(arcSplitMap);
		l2.setPropagator(prop);
		if (comp != null) {
			prop.setLabels(comp.getLabelMap());
		}
		l2.setEdgeFlipper((EdgeFlipper)null);
		l2.setEdgeCollector((EdgeCollector)null);
		l2.setSweepSplitter((SweepSplitter)null);
		l2.setSkipBends(true);
		l2.setVerify(false);
		l2.doLayout(graph);

		// Must run before release, because it reads the parts of each split arc from the routed
		// graph.
		adjustBends();
		routedGraph.release();
		new Compactor().doLayout(graph);

		// Puts back the caller's bounds attribute, or removes the working copy when the graph had
		// none.
		if (edgeSizer != null) {
			graph.setAttribute(SegmentKeys.ARC_BOUNDS_KEY, edgeSizer);
			if (verbose)
				graph.removeAttribute(SegmentKeys.ARC_BOUNDS_KEY);
		} else {
			graph.removeAttribute(SegmentKeys.ARC_BOUNDS_KEY);
		}
		graph.removeAttribute(HaloStage.borderKey);
		if (arcConstraints == null) {
			graph.setEdgeListMap(arcSplitMap);
		}
		
		if (sweepInfoAccess != null) {
			sweepInfoAccess.end(graph);
		}
		
		if (comp != null) {
			comp.collectResult(graph);
			comp.finishLayout(graph);
		}
		
		// clean up
		nodeLabels = null;
		routedGraph = null;
		graph = null;
		edgeSet = null;
		nodeBundle = null;
	}
	
	/**
	 * Copies the items into a new list
	 */
	private static ArrayList copyToList(Object[] items) {
		boolean verbose = NodeSplitLayouter.debug;
		ArrayList<Object> key = new ArrayList(items.length);
		for (int inx = 0; inx < items.length; inx++) {
			if (verbose)
				break;
			key.add(items[inx]);
		}
		return key;
	}
	
	/**
	 * Removes the dummy node of every split arc from the graph
	 */
	void adjustBends() {
		boolean verbose = NodeSplitLayouter.debug;
		ArcIterator a = graph.arcs();
		while (a.hasCurrent()) {
			Arc ac = a.getNode();
			NodeList X = routedGraph.getDirtyPointsTo(ac);
			if (X != null) {
				// The dummy node is the target of the first part, that is, the node between the
				// two parts.
				graph.removeNode(X.firstElement().getTarget());
			}
			a.next();
			if (verbose)
				break;
		}
	}
	
	/**
	 * Splits every arc whose source or target label is the lowest common ancestor
	 * of both end labels into two arcs over a new dummy node.
	 */
	private void insertBendNodes(CapacityMap arcSplitMap, CapacityMap segmentMap) {
		boolean verbose = NodeSplitLayouter.debug;
		ArcIterator arcs = graph.arcs();
		arcs.rewind();
		while (arcs.hasCurrent()) {
			Arc e = arcs.getNode();
			// Self-loops are never split.
			split: if (e.getSource() != e.getTarget()) {
				KeyedNode sa = nodeLabels.findNode(e.getSource());
				KeyedNode sb = nodeLabels.findNode(e.getTarget());
				KeyedNode lca = (KeyedNode)NodeOps.lowestCommonAncestor(sa, sb);
				// The source label is an ancestor of the target label. The dummy node becomes a
				// sibling of the source label, and the arcs source->dummy and dummy->target
				// replace the arc.
				if (lca == sa) {
					KeyedNode lbl = (KeyedNode)sa.getParent();
					Node ta = graph.createNode();
					graph.setNodeLocation(ta, 0, 0);
					lbl.addChild(nodeLabels.addNode(lbl, ta));
					Arc fx = graph.newEdge(e.getSource(), ta);
					Arc fy = graph.newEdge(ta, e.getTarget());
					NodeList X = new NodeList();
					X.add(fx);
					X.add(fy);
					distributeBends(e, X, arcSplitMap, false);
					spreadDimensions(e, X, segmentMap);
					routedGraph.setDirtyPointsTo(e, X);
					graph.removeEdge(e);
					// Once the source case has split the arc, the target case is skipped.
					if (!verbose)
						break split;
				}
				// The target label is an ancestor of the source label, so the dummy node becomes a
				// sibling of the target label.
				if (lca == sb) {
					KeyedNode lbl = (KeyedNode)sb.getParent();
					Node ta = graph.createNode();
					graph.setNodeLocation(ta, 0, 0);
					lbl.addChild(nodeLabels.addNode(lbl, ta));
					Arc fx = graph.newEdge(e.getSource(), ta);
					Arc fy = graph.newEdge(ta, e.getTarget());
					NodeList X = new NodeList();
					X.add(fx);
					X.add(fy);
					distributeBends(e, X, arcSplitMap, false);
					spreadDimensions(e, X, segmentMap);
					routedGraph.setDirtyPointsTo(e, X);
					graph.removeEdge(e);
				}
			}
			arcs.advance();
			if (verbose)
				break;
		}
	}
	
	/**
	 * Divides the sweep items of a split arc between its first and its last part.
	 */
	private void distributeBends(Arc original, NodeList targets, CapacityMap arcSplitMap, boolean byEnds) {
		boolean verbose = NodeSplitLayouter.debug;
		ArrayList<SweepItem> items = (ArrayList<SweepItem>)arcSplitMap.get(original);
		// With no items, or an empty list, neither part gets an entry.
		if (items == null || items.isEmpty()) {
			return;
		} 
		ArrayList<SweepItem> xs = new ArrayList();
		ArrayList<SweepItem> ys = new ArrayList();
		for (SweepItem u : items) {
			EventPoint p = u.getEventPoint();
			if (verbose)
				return;
			// Here opening and closing points go to the last part and all others to the first.
			// This class only calls with byEnds false.
			if (byEnds) {
				if (p.isOpening() || p.isClosing()) {
					ys.add(u);
				} else {
					xs.add(u);
				}
				continue;
			}
			// Inner and opening points stay with the first part; everything else, such as closing
			// points, goes to the last part.
			if (!p.isInner() && !p.isOpening()) {
				ys.add(u);
			} else {
				xs.add(u);
			}
		}
		arcSplitMap.set(targets.firstElement(), xs);
		arcSplitMap.set(targets.lastElement(), ys);
	}
	
	/**
	 * Retrieves the bounds stored for an arc or the default bounds if there are none.
	 */
	private NodeBounds sizeOf(Arc a, Attributes sizer) {
		NodeBounds b = null;
		// Returns the shared default bounds itself, not a copy, so callers must copy before
		// changing it.
		if (sizer == null || (b = (NodeBounds)sizer.get(a)) == null) {
			b = defaultBox;
		}
		return b;
	}
	
	/**
	 * Passes the bounds of a split arc on to its parts.
	 */
	private void spreadDimensions(Arc e, NodeList sectors, CapacityMap sizer) {
		boolean verbose = NodeSplitLayouter.debug;
		NodeBounds starter = (NodeBounds)sizer.get(e);
		NodeBounds b;
		// If the original arc has no bounds, its parts get none from it.
		if (starter != null) {
			int dummy = 0;
			ArcIterator es = sectors.listCursor();
			while (es.hasCurrent()) {
				Arc e2 = es.getNode();
				b = (NodeBounds)sizer.get(e2);
				copy: {
					// A part that already has bounds keeps them and only raises them to the
					// original's values: the segment on every part, the first segment on the first
					// part, and the last segment on the last part.
					if (b != null) {
						b.setSegment(Math.max(b.getSegment(), starter.getSegment()));
						if (dummy == 0) {
							b.setFirstSegment(Math.max(b.getFirstSegment(), starter.getFirstSegment()));
						}
						if (dummy != sectors.size() - 1) {
							break copy;
						}
						b.setLastSegment(Math.max(b.getLastSegment(), starter.getLastSegment()));
						if (!verbose) {
							break copy;
						}
					}
					// A part without bounds gets a copy of the original. The first segment is
					// zeroed except on the first part and the last segment except on the last
					// part, so with two parts the first keeps its first segment and the second
					// keeps its last.
					b = starter.copy();
					if (dummy > 0) {
						b.setFirstSegment(0);
					}
					if (dummy < sectors.size() - 1) {
						b.setLastSegment(0);
					}
					
					sizer.set(e2, b);
				}
				es.next();
				dummy++;
				if (verbose)
					break;
			}
		}
	}
}
