package app.graph.route;

import app.geom.Rect;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Node;
import app.graph.NodeList;
import app.layout2.LayoutGraph;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the state of a step of the edge routing algorithm for one edge.
 */
public class EdgeStep {

    /**
     * The graph in which edges are routed.
     */
    private final LayoutGraph graph;

    /**
     * The context for this edge step.
     */
    private final LayoutContext context;

    /**
     * The right coordinate of the routing area.
     */
    private final double rightEdge;

    /**
     * The list of edges of this step.
     */
    private NodeList chart;

    /**
     * The edge item to route.
     */
    private Arc currentEdge;

    /**
     * The request of this step.
     */
    private EdgeRouteRequest request;

    /**
     * @see #getNodeSegment
     */
    private Set nodeSet;
    /**
     * Each list keeps insertion order and has a set beside it that rejects duplicates. Each cache
     * holds the union of its list and is set to null on any change.
     */
    private Set edgeSet;
    private List nodes;
    private List edges;
    private EdgeData nodeCache;
    private EdgeData edgeCache;

    /**
     * @see #getCurrentNode
     */
    private NodeBox currentNode;

    /**
     * @see #getStartTime
     */
    private long startTime;

    /**
     * @see #getEndTime
     */
    private long endTime;

    /**
     * @see #isComplete
     */
    private boolean complete;

    /**
     * Created once per step from the context and never replaced.
     */
    private final RouteCache tracker;

    /**
     * Constructs a step that operates in the given graph and layout.
     * @param graph The input graph.
     * @param context The layout context of the requesting layout.
     */
    protected EdgeStep(final LayoutGraph graph, final LayoutContext context) {
        this.graph = graph;
        this.context = context;

        // Fixed at construction as bounds x plus width, so later changes to the route bounds are
        // not seen. Example: x 10, width 200 gives 210.
        final Rect userAreaBounds = context.getOptions().getRouteSettings().getBounds();
        rightEdge = userAreaBounds.getX() + userAreaBounds.getWidth();
        this.tracker = new RouteCache(context);
    }

    /**
     * Returns the graph in which edges are routed.
     * @return The graph in which edges are routed.
     */
    public LayoutGraph getGraph() {
        return graph;
    }

    /**
     * Returns the context for this edge step.
     * @return The context for this edge step.
     */
    public LayoutContext getContext() {
        return context;
    }

    /**
     * Returns a cursor over the edge list of this step.
     * @return A cursor over the edge list.
     */
    public ArcIterator getChart() {
        // setChart must have been called first.
        return chart.listCursor();
    }

    /**
     * Sets the edge list of this step.
     * @param nodeList The new edge list.
     */
    protected void setChart(final NodeList nodeList) {
        this.chart = nodeList;
    }

    /**
     * Returns the edge item to be routed.
     * @return The edge item to be routed.
     */
    public Arc getCurrentEdge() {
        return currentEdge;
    }

    /**
     * The node the current edge's path starts at: its source.
     */
    Node getRootNode() {
        return currentEdge.getSource();
    }

    /**
     * Sets the new edge item to route.
     * @param edge The new edge item to route.
     */
    protected void setCurrentEdge(final Arc edge) {
        this.currentEdge = edge;
        // Both this method and setRequest set currentNode, so whichever runs last decides it.
        this.currentNode = context.getOptions().descriptorOf(graph, edge);
    }

    /**
     * Returns the request of this step.
     * @return The request of this step.
     * @throws IllegalStateException if no request is set.
     */
    public EdgeRouteRequest getRequest() {
        if (request == null) {
            throw new IllegalStateException("Request is null");
        }
        return request;
    }

    /**
     * Sets the request for this edge step and resets the node and edge lists from it.
     * @param request The request for this edge step.
     */
    protected void setRequest(final EdgeRouteRequest request) {
        this.request = request;

        // The lists are copies of the index lookups, so adding here never changes the index.
        // Duplicates from a lookup stay in the list but appear once in the set.
        this.nodes = new ArrayList(context.getOptions().getRouteSettings().getSource().itemsOf(request.getSourceItem()));
        this.nodeSet = new HashSet(this.nodes);
        this.nodeCache = null;

        this.edges = new ArrayList(context.getOptions().getRouteSettings().getSource().itemsOf(request.getTargetItem()));
        this.edgeSet = new HashSet(this.edges);
        this.edgeCache = null;

        this.currentNode = request.getBendInfo();

        // A present route owner is reset so that it starts fresh for the new request.
        if (request.getRouteOwner() != null) {
            request.getRouteOwner().reset();
        }
    }

    /**
     * Creates the <code>Route</code> for the given <code>edge</code>.
     * @param edge The edge to route.
     * @return The <code>Route</code> created for the edge item.
     */
    RouteTracker createRoute(final Arc edge) {
        // Delegates to the search engine on every call; nothing is cached here.
        return getContext().getSearchEngine().findPath(edge, getContext().getOptions().getRouteSettings());
    }

    /**
     * Returns the route created for the current edge item.
     * @return The route created for the current edge item.
     * @see #createRoute
     */
    RouteTracker createCurrentRoute() {
        return createRoute(getCurrentEdge());
    }

    /**
     * Returns the node box of the current edge or request.
     *
     * @return The current node box.
     */
    public NodeBox getCurrentNode() {
        return this.currentNode;
    }

    /**
     * Returns the label grid of the request.
     *
     * @return The label grid of the request.
     */
    LabelGrid getHints() {
        return getRequest().getLabel();
    }

    /**
     * The lists exist only after setRequest or a clear call, and these accessors need them.
     */
    public int getNodeCount() {
        return nodes.size();
    }

    public void addNode(final EdgeData v) {
        // Only a new entry is appended, and only then is the union cache invalidated.
        if (nodeSet.add(v)) {
            nodes.add(v);
            nodeCache = null;
        }
    }

    public EdgeData getNode(final int loc) {
        return (EdgeData) nodes.get(loc);
    }

    public boolean containsNode(final EdgeData v) {
        return nodeSet.contains(v);
    }

    /**
     * Returns the union of the node entries, computed on first use after a change.
     */
    public EdgeData getNodeSegment() {
        if (nodeCache == null) {
            nodeCache = EdgeData.unionOf(nodes);
        }

        return nodeCache;
    }

    public int getEdgeCount() {
        return edges.size();
    }

    public void addEdge(final EdgeData v) {
        if (edgeSet.add(v)) {
            edges.add(v);
            edgeCache = null;
        }
    }

    public EdgeData getEdge(final int loc) {
        return (EdgeData) edges.get(loc);
    }

    public boolean containsEdge(final EdgeData v) {
        return edgeSet.contains(v);
    }

    /**
     * Returns the union of the edge entries, computed on first use after a change.
     */
    public EdgeData getEdgeSegment() {
        if (edgeCache == null) {
            edgeCache = EdgeData.unionOf(edges);
        }

        return edgeCache;
    }

    void clearNodes() {
        // The list, set and cache are replaced together so that they stay in agreement.
        nodes = new ArrayList();
        nodeSet = new HashSet();
        nodeCache = null;
    }

    void clearEdges() {
        edges = new ArrayList();
        edgeSet = new HashSet();
        edgeCache = null;
    }

    /**
     * Returns the right coordinate of the routing area.
     *
     * @return The right coordinate of the routing area.
     */
    double getRightEdge() {
        return rightEdge;
    }

    /**
     * The length the distance penalties of a step are measured in (DistancePenalty divides its
     * distances by it); nothing sets another, so it is a unit of 1.
     */
    double getLength() {
        return 1;
    }

    /**
     * Returns the route cache of this step.
     *
     * @return The route cache of this step.
     */
    public RouteCache getTracker() {
        return tracker;
    }

    /**
     * Sets the start time of this {@link EdgeStep} to <code>time</code>.
     *
     * @param time The start time of this edge step.
     */
    void setStartTime(final long time) {
        // Stored as given; no unit or order relative to the end time is imposed here.
        this.startTime = time;
    }

    /**
     * Returns the start time of this {@link EdgeStep}.
     *
     * @return The start time of this edge step.
     */
    long getStartTime() {
        return startTime;
    }

    /**
     * Sets the end time of this {@link EdgeStep} to <code>time</code>.
     *
     * @param time The end time of this edge step.
     */
    void setEndTime(final long time) {
        this.endTime = time;
    }

    /**
     * Returns the end time of this {@link EdgeStep}.
     *
     * @return The end time of this edge step.
     */
    long getEndTime() {
        return endTime;
    }

    /**
     * Returns whether the edge item is complete.
     *
     * @return Whether the edge item is complete.
     */
    boolean isComplete() {
        return complete;
    }

    /**
     * Sets whether this {@link EdgeStep} is complete.
     *
     * @param state The complete state of this edge step.
     */
    void setComplete(final boolean state) {
        this.complete = state;
    }
}
