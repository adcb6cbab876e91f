package app.layout2;

import app.config.IntMaps;
import app.geom.Distance;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.Node;
import app.graph.NodeList;
import app.layout2.routing.GroupingTree;

/**
 * What {@link EdgeRouter2} keeps for each edge while it assigns port candidates: the candidates
 * the graph gives each end, the ends' offsets before the core layout, the candidate chosen for
 * each end; and, for rerouting edges that leave a group, the pieces it routes on their own (from
 * where an edge crosses its end node's group border to the node), the nodes standing at those
 * crossings and the points the pieces end at.
 */
class ListUtil {
	private final LayoutGraph graph;
	private final GroupingTree groups;
	private final CapacityMap outDistances = IntMaps.newMapView();
	private final CapacityMap inDistances = IntMaps.newMapView();
	private final CapacityMap sourceRouters = IntMaps.newMapView();
	private final CapacityMap targetRouters = IntMaps.newMapView();
	private final CapacityMap direct = IntMaps.newMapView();
	private final CapacityMap sourceAttached = IntMaps.newMapView();
	private final CapacityMap targetAttached = IntMaps.newMapView();
	private final CapacityMap routed = IntMaps.newMapView();
	private final CapacityMap entries = IntMaps.newMapView();
	private final CapacityMap startAnchors = IntMaps.newMapView();
	private final CapacityMap endAnchors = IntMaps.newMapView();
	private final NodeList pieces = new NodeList();
	private final Bundle anchors = new Bundle();

	/** Takes the ends' offsets as they are before the core layout. */
	ListUtil(LayoutGraph graph, Object unused) {
		this.graph = graph;
		this.groups = GroupingTree.isApplicable(graph) ? new GroupingTree(graph) : null;
		for (ArcIterator edges = graph.edges(); edges.hasCurrent(); edges.next()) {
			outDistances.set(edges.edge(), graph.getEdgeSourcePoint(edges.edge()));
			inDistances.set(edges.edge(), graph.getEdgeTargetPoint(edges.edge()));
		}
	}

	Attributes outAttributes() {
		return graph.getAttribute(Router.ROUTE_KEY);
	}

	Attributes inAttributes() {
		return graph.getAttribute(Router.ROUTE_GROUP_KEY);
	}

	static CapacityMap outDistances(ListUtil lu) {
		return lu.outDistances;
	}

	static CapacityMap inDistances(ListUtil lu) {
		return lu.inDistances;
	}

	/** Whether the graph gives this end of the edge candidates of its own. */
	static boolean hasPreference(ListUtil lu, Arc edge, boolean isSource) {
		Attributes own = isSource ? lu.outAttributes() : lu.inAttributes();
		return own != null && own.get(edge) != null;
	}

	void setSourceRouter(Arc edge, Router router) {
		sourceRouters.set(edge, router);
	}

	void setTargetRouter(Arc edge, Router router) {
		targetRouters.set(edge, router);
	}

	Router getSourceRouter(Arc edge) {
		return (Router) sourceRouters.get(edge);
	}

	Router getTargetRouter(Arc edge) {
		return (Router) targetRouters.get(edge);
	}

	/** The group the node lies in, or null. */
	static Node findRelated(ListUtil lu, Node node, LayoutGraph graph) {
		return lu.groups == null ? null : lu.groups.parentOf(node);
	}

	/** The box an edge's points at this node are taken off in: the node's group, else the node. */
	Node resolveNode(Node node) {
		Node group = findRelated(this, node, graph);
		return group != null ? group : node;
	}

	/** The edge is not rerouted: its ends go straight to their candidates. */
	void markDirect(Arc edge) {
		direct.setBool(edge, true);
	}

	void assignDirect(Arc edge, LayoutGraph graph) {
		EdgeRouter2.applyLabel(edge, edge.getSource(), getSourceRouter(edge), graph, true);
		EdgeRouter2.applyLabel(edge, edge.getTarget(), getTargetRouter(edge), graph, false);
	}

	boolean isSourceOpen(Arc edge) {
		return !direct.getBool(edge) && !sourceAttached.getBool(edge);
	}

	boolean isTargetOpen(Arc edge) {
		return !direct.getBool(edge) && !targetAttached.getBool(edge);
	}

	/** Whether the edge is one of the pieces the core layouter routes. */
	boolean isRouted(Arc edge) {
		return routed.getBool(edge);
	}

	/** A small node standing at the crossing, where a piece starts. */
	static Node anchorFor(ListUtil lu, LayoutGraph graph, Distance crossing) {
		Node anchor = graph.createNode();
		graph.setNodeLocation(anchor, 1, 1);
		graph.setNodeCenter(anchor, crossing);
		lu.anchors.add(anchor);
		return anchor;
	}

	/**
	 * Adds the piece from the anchor to the node for the edge's end at the node; a chosen candidate
	 * with a position gives the point the piece ends at.
	 */
	static void attachEdge(ListUtil lu, Arc edge, Node node, NodeLayout related, Node anchor, LayoutGraph graph) {
		boolean atSource = edge.getSource() == node;
		Arc piece = graph.createEdge(anchor, node);
		lu.pieces.add(piece);
		lu.routed.setBool(piece, true);
		lu.entries.set(piece, new RouteEntry(edge, atSource));
		(atSource ? lu.sourceAttached : lu.targetAttached).setBool(edge, true);
		Router router = atSource ? lu.getSourceRouter(edge) : lu.getTargetRouter(edge);
		if (router != null && router.hasPosition()) {
			Distance end = new Distance(graph.getCenterX(node) + router.getX(), graph.getCenterY(node) + router.getY());
			(atSource ? lu.endAnchors : lu.startAnchors).set(piece, end);
		}
	}

	/** The marks of the pieces, for the core layouter. */
	Attributes getAttributes() {
		return routed;
	}

	NodeList edgeList() {
		return pieces;
	}

	Bundle nodeList() {
		return anchors;
	}

	RouteEntry entryOf(Arc piece) {
		return (RouteEntry) entries.get(piece);
	}

	static CapacityMap startAnchors(ListUtil lu) {
		return lu.startAnchors;
	}

	static CapacityMap endAnchors(ListUtil lu) {
		return lu.endAnchors;
	}

	/** The side the piece meets its node on: its candidate's, else where the router ended it. */
	static int portSide(ListUtil lu, LayoutGraph graph, Arc piece, boolean reversed) {
		Arc edge = RouteEntry.edgeOf(lu.entryOf(piece));
		Router router = reversed ? lu.getSourceRouter(edge) : lu.getTargetRouter(edge);
		if (router != null && router.getSide() != 0)
			return router.getSide();
		return EdgeRouter2.locateSide(graph.getNodeBounds(piece.getTarget()), graph.computeTargetAnchor(piece));
	}

	static void close(ListUtil lu) {
		if (lu.groups != null)
			lu.groups.release();
	}
}
