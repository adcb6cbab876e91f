/*
 * Lets a core layouter treat each bend of an edge as a node. Before the core runs, every edge in
 * scope that has bends is removed and replaced by a chain of small square nodes joined by segment
 * edges. Afterwards each chain is folded back into its original edge's route. While the core runs,
 * port constraint, route, node and scope attributes may be swapped for wrappers that see through
 * the segments, and the saved providers are put back at the end. replaceEdgesWithBends and
 * restoreEdges share instance state and must run in that order, as doLayout does.
 */
package app.layout2;

import java.util.HashMap;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.EdgeList;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;

public class EdgeToBendConverter implements CoreLayouterHolder
{

	/**
	 * Optional boolean edge attribute; if absent every edge with bends is converted, otherwise
	 * only those whose value is true.
	 */
	public static final Object SCOPE_KEY = "y.layout.BendConverter#SCOPE_DPKEY";

	/**
	 * The key the converter wraps by default (see {@link #setScopeKey(Object)}): the attribute a
	 * core layouter reads for the edges it works on.
	 */
	public static final Object DEFAULT_SCOPE_KEY = "app.layout2.EdgeToBendConverter.DEFAULT_SCOPE_KEY";

	public EdgeToBendConverter()
	{
		this(1.0D);
	}

	public EdgeToBendConverter(CoreLayouter corelayouter)
	{
		this(1.0D);
		coreLayouter = corelayouter;
	}

	/**
	 * The size is the side length of each bend node; zero is allowed, a negative value throws. All
	 * three wrapping options start enabled.
	 */
	public EdgeToBendConverter(double size)
	{
		if (size < 0.0D)
		{
			throw new IllegalArgumentException("Size must be non-negative");
		} else
		{
			bendSize = size;
			keepBendShape = true;
			shapeEnabled = true;
			flexible = true;
			scopeKey = DEFAULT_SCOPE_KEY;
			return;
		}
	}

	public boolean canLayout(LayoutGraph layoutgraph)
	{
		if (coreLayouter != null)
			return coreLayouter.canLayout(layoutgraph);
		else
			return true;
	}

	/**
	 * Without a core layouter the graph is not changed at all.
	 */
	public void doLayout(LayoutGraph layoutgraph)
	{
		if (coreLayouter != null)
		{
			replaceEdgesWithBends(layoutgraph);
			coreLayouter.doLayout(layoutgraph);
			restoreEdges(layoutgraph);
		}
	}

	// Replaces every bent edge in scope by a chain of small nodes, one per bend.
	protected void replaceEdgesWithBends(LayoutGraph layoutgraph)
	{
		int guard = LayoutGraph.flag;
		bendChains = new HashMap();
		originalEdges = new HashMap();
		routedEdges = new NodeList();
		Attributes scope = layoutgraph.getAttributes(SCOPE_KEY);
		for (ArcIterator arciterator = layoutgraph.arcIterator(); arciterator
				.valid();)
		{
			Arc arc = arciterator.current();
			if (scope == null || scope.getBool(arc))
			{
				Polyline polyline = layoutgraph.getEdgeLayout(arc);
				// Edges without bends stay in the graph unchanged.
				if (polyline.pointCount() > 0)
				{
					Bundle bundle = new Bundle();
					bendChains.put(arc, bundle);
					routedEdges.add(arc);
					Node previous = arc.getSource();
					// Example: an edge from s to t with two bends gets nodes b1 and b2 centered on
					// them and segments s-b1, b1-b2, b2-t, each mapped back to the edge in
					// originalEdges.
					for (int i = 0; i < polyline.pointCount(); i++)
					{
						Distance point = polyline.getPoint(i);
						Node node = layoutgraph.createNode();
						NodeLayout nodelayout = layoutgraph.getNodeLayout(node);
						bundle.add(node);
						nodelayout.setSize(bendSize, bendSize);
						// The location is the top-left corner, so half the size is subtracted on
						// each axis to center the node on the bend.
						nodelayout.setLocation(point.x - bendSize * 0.5D, point.y
								- bendSize * 0.5D);
						Arc segment = layoutgraph.createEdge(previous, node);
						originalEdges.put(segment, arc);
						previous = node;
						if (guard != 0)
							break;
					}

					if (guard == 0)
					{
						Arc lastSegment = layoutgraph.createEdge(previous, arc
								.getTarget());
						originalEdges.put(lastSegment, arc);
						// The original end points go to the outer segments: the target point to
						// the last segment, the source point to the segment entering the first
						// bend node.
						layoutgraph.getEdgeLayout(lastSegment).setTargetPoint(
								polyline.getTargetPoint());
						layoutgraph.getEdgeLayout(
								bundle.getFirst().getFirstIn())
								.setSourcePoint(polyline.getSourcePoint());
						// Subclass hook, called after the chain is complete and while the original
						// edge is still in the graph.
						onEdgeRouted(layoutgraph, arc, bundle);
						// Removed edges are kept in routedEdges so restoreEdges can reinsert them.
						layoutgraph.removeEdge(arc);
					}
				}
			}
			arciterator.next();
			if (guard != 0)
				break;
		}

		// Each provider is saved before its wrapper goes in. A wrapper is installed only when a
		// provider exists and the matching option is on: shape for the port constraints, flexible
		// for route and node, keep-shape for the scope key.
		savedBendProvider = layoutgraph.getAttributes(LayoutKeys.SOURCE_PORT_CONSTRAINT_KEY);
		if (savedBendProvider != null && isShapeEnabled())
		{
			ForwardLookupMap nodebox = new ForwardLookupMap(this);
			layoutgraph.setAttributes(LayoutKeys.SOURCE_PORT_CONSTRAINT_KEY, nodebox);
		}
		savedEdgeProvider = layoutgraph.getAttributes(LayoutKeys.TARGET_PORT_CONSTRAINT_KEY);
		if (savedEdgeProvider != null && isShapeEnabled())
		{
			BendLookup bendlookup = new BendLookup(this);
			layoutgraph.setAttributes(LayoutKeys.TARGET_PORT_CONSTRAINT_KEY, bendlookup);
		}
		savedRouteProvider = layoutgraph.getAttributes(LayoutKeys.ROUTE_KEY);
		if (savedRouteProvider != null && isFlexible())
		{
			FilteredLookupMap routemath = new FilteredLookupMap(this);
			layoutgraph.setAttributes(LayoutKeys.ROUTE_KEY, routemath);
		}
		savedNodeProvider = layoutgraph.getAttributes(LayoutKeys.NODE_KEY);
		if (savedNodeProvider != null && isFlexible())
		{
			ReverseLookupMap sourcelookup = new ReverseLookupMap(this);
			layoutgraph.setAttributes(LayoutKeys.NODE_KEY, sourcelookup);
		}
		// The scope key must not change before restoreEdges, which looks it up again to restore
		// the provider.
		Object key = getScopeKey();
		savedSharedProvider = layoutgraph.getAttributes(key);
		if (savedSharedProvider != null && isKeepBendShape())
		{
			MathUtil mathutil = new MathUtil(this);
			layoutgraph.setAttributes(getScopeKey(), mathutil);
		}
	}

	// Turns the bend node chains back into bends of the original edges.
	protected void restoreEdges(LayoutGraph layoutgraph)
	{
		int guard = LayoutGraph.flag;
		// Edges are restored in the order they were replaced.
		ArcIterator arciterator = routedEdges.newCursor();

		while (arciterator.valid())
		{
			Arc arc = arciterator.current();
			// The original edge goes back into the graph; its bends are replaced below.
			layoutgraph.reInsertEdge(arc);
			Polyline polyline = layoutgraph.getEdgeLayout(arc);
			Bundle bundle = (Bundle) bendChains.get(arc);
			EdgeList edgelist = new EdgeList();
			Node first = bundle.getFirst();
			Node last = bundle.getLast();
			Arc firstSegment = first.getFirstIn();
			// Both end points are read before the loop below removes the bend nodes these segments
			// attach to.
			Distance targetPoint = layoutgraph.getEdgeLayout(
					last.getFirstOut()).getTargetPoint();
			Distance sourcePoint = layoutgraph.getEdgeLayout(firstSegment)
					.getSourcePoint();
			// The route is rebuilt in path order: the first segment's own points, then for each
			// bend node its center followed by its outgoing segment's points. Example: one bend
			// node at x=45, y=15 of size 10 with plain segments gives the route [(50, 20)].
			edgelist.addAll(layoutgraph.getEdgePointList(firstSegment));
			NodeIterator nodeiterator = bundle.newCursor();
			if (guard != 0)
				break;

			while (nodeiterator.valid()) {
				Node bendNode = (Node) nodeiterator.current();
				NodeLayout nodelayout = layoutgraph.getNodeLayout(bendNode);
				edgelist.add(new Distance(nodelayout.getX() + 0.5D
						* nodelayout.getWidth(), nodelayout.getY() + 0.5D
						* nodelayout.getHeight()));
				Arc segment = bendNode.getFirstOut();
				edgelist.addAll(layoutgraph.getEdgePointList(segment));
				layoutgraph.removeNode(bendNode);
				nodeiterator.next();
				if (guard != 0)
					break;
			}

			polyline.setSourcePoint(sourcePoint);
			polyline.setTargetPoint(targetPoint);
			layoutgraph.setEdgeRoute(arc, edgelist);
			arciterator.next();
			if (guard != 0)
				break;
		}

		// Every wrapped key is removed and its saved provider, if any, put back, so a key that had
		// no provider ends up absent again.
		layoutgraph.removeAttributes(getScopeKey());
		if (savedSharedProvider != null)
			layoutgraph.setAttributes(getScopeKey(), savedSharedProvider);
		savedSharedProvider = null;
		layoutgraph.removeAttributes(LayoutKeys.SOURCE_PORT_CONSTRAINT_KEY);
		if (savedBendProvider != null)
			layoutgraph.setAttributes(LayoutKeys.SOURCE_PORT_CONSTRAINT_KEY, savedBendProvider);
		savedBendProvider = null;
		layoutgraph.removeAttributes(LayoutKeys.TARGET_PORT_CONSTRAINT_KEY);
		if (savedEdgeProvider != null)
			layoutgraph.setAttributes(LayoutKeys.TARGET_PORT_CONSTRAINT_KEY, savedEdgeProvider);
		savedEdgeProvider = null;
		layoutgraph.removeAttributes(LayoutKeys.ROUTE_KEY);
		if (savedRouteProvider != null)
			layoutgraph.setAttributes(LayoutKeys.ROUTE_KEY, savedRouteProvider);
		savedRouteProvider = null;
		layoutgraph.removeAttributes(LayoutKeys.NODE_KEY);
		if (savedNodeProvider != null)
			layoutgraph.setAttributes(LayoutKeys.NODE_KEY, savedNodeProvider);
		savedNodeProvider = null;
		// Clearing the maps means each restoreEdges call needs its own preceding
		// replaceEdgesWithBends.
		originalEdges = null;
		bendChains = null;
		routedEdges = null;
	}

	/**
	 * False only when the source has exactly one incoming edge and that edge is a key of the map,
	 * as for a bend node fed by its previous segment.
	 */
	private boolean isSourceFree(Arc arc, HashMap hashmap)
	{
		if (arc.getSource().getInDegree() == 1
				&& hashmap.get(arc.getSource().getFirstIn()) != null)
			return false;
		else
			return true;
	}

	/**
	 * False only when the target has exactly one outgoing edge and that edge is a key of the map,
	 * as for a bend node leading into its next segment.
	 */
	private boolean isTargetFree(Arc arc, HashMap hashmap)
	{
		if (arc.getTarget().getOutDegree() == 1
				&& hashmap.get(arc.getTarget().getFirstOut()) != null)
			return false;
		else
			return true;
	}

	public CoreLayouter getCoreLayouter()
	{
		return coreLayouter;
	}

	public void setCoreLayouter(CoreLayouter corelayouter)
	{
		coreLayouter = corelayouter;
	}

	public boolean isFlexible()
	{
		return flexible;
	}

	public void setFlexible(boolean flag)
	{
		flexible = flag;
	}

	public boolean isShapeEnabled()
	{
		return shapeEnabled;
	}

	public void setShapeEnabled(boolean flag)
	{
		shapeEnabled = flag;
	}

	public boolean isKeepBendShape()
	{
		return keepBendShape;
	}

	public void setKeepBendShape(boolean flag)
	{
		keepBendShape = flag;
	}

	/**
	 * Does nothing by default.
	 */
	protected void onEdgeRouted(LayoutGraph layoutgraph, Arc arc, Bundle bundle)
	{
	}

	public Object getScopeKey()
	{
		return scopeKey;
	}

	/**
	 * Rejects null, since the scope key is always used to look up, wrap and restore a provider.
	 */
	public void setScopeKey(Object obj)
	{
		if (obj == null)
		{
			throw new IllegalArgumentException("null");
		} else
		{
			scopeKey = obj;
			return;
		}
	}

	// Accessors for the attribute wrappers installed during the layout.
	static HashMap getOriginalEdges(EdgeToBendConverter converter)
	{
		return converter.originalEdges;
	}

	static Attributes getSavedBendProvider(EdgeToBendConverter converter)
	{
		return converter.savedBendProvider;
	}

	static boolean checkSourceFree(EdgeToBendConverter converter, Arc arc, HashMap hashmap)
	{
		return converter.isSourceFree(arc, hashmap);
	}

	static Attributes getSavedEdgeProvider(EdgeToBendConverter converter)
	{
		return converter.savedEdgeProvider;
	}

	static boolean checkTargetFree(EdgeToBendConverter converter, Arc arc, HashMap hashmap)
	{
		return converter.isTargetFree(arc, hashmap);
	}

	static Attributes getSavedRouteProvider(EdgeToBendConverter converter)
	{
		return converter.savedRouteProvider;
	}

	static Attributes getSavedNodeProvider(EdgeToBendConverter converter)
	{
		return converter.savedNodeProvider;
	}

	static Attributes getSavedSharedProvider(EdgeToBendConverter converter)
	{
		return converter.savedSharedProvider;
	}

	/**
	 * Side length of each bend node.
	 */
	private double bendSize;

	/**
	 * This and the following saved providers hold the graph's original attributes while wrappers
	 * stand in for them; all are nulled by restoreEdges.
	 */
	private Attributes savedBendProvider;

	private Attributes savedEdgeProvider;

	private Attributes savedRouteProvider;

	private Attributes savedNodeProvider;

	private Attributes savedSharedProvider;

	/**
	 * Maps every segment edge to the original edge it stands for.
	 */
	private HashMap originalEdges;

	/**
	 * Maps each replaced edge to the Bundle of its bend nodes, first to last.
	 */
	private HashMap bendChains;

	/**
	 * Replaced edges, in the order they were removed.
	 */
	private NodeList routedEdges;

	private CoreLayouter coreLayouter;

	/**
	 * Key whose provider is wrapped when keepBendShape is on; set non-null by the constructor and
	 * the setter, DEFAULT_SCOPE_KEY by default.
	 */
	Object scopeKey;

	private boolean keepBendShape;

	private boolean shapeEnabled;

	private boolean flexible;
}
