package app.graph.route2;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Node;
import app.graph.NodeList;
import app.layout2.LayoutGraph;
import app.layout2.LayoutKeys;
import app.layout2.Phase;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * The layout context of a partition: the graph it lays out, the path (bounds and end segments) it
 * holds for each node, and the two data providers a FallbackLookup combines (the primary one may
 * be missing). When edges are bundled, an edge that crosses group borders runs through a chain of
 * dummy edges, which the context keeps per edge.
 */
class PartitionContext {
    private final Map paths = new HashMap();
    private Attributes primaryMap;
    private Attributes fallbackMap;
    private final LayoutGraph graph;
    private final boolean bundled;
    private final Phase phase = new Phase();
    private final Map edgeChains = new HashMap();

    PartitionContext(LayoutGraph graph, boolean bundled) {
        this.graph = graph;
        this.bundled = bundled;
    }

    /** The path held for the node, null when the context holds none. */
    EdgeBounds getPath(Node node) {
        return (EdgeBounds) paths.get(node);
    }

    static Attributes getPrimaryMap(PartitionContext context) {
        return context.primaryMap;
    }

    static Attributes getFallbackMap(PartitionContext context) {
        return context.fallbackMap;
    }

    LayoutGraph getGraph() {
        return graph;
    }

    boolean isBundled() {
        return bundled;
    }

    /** Adapts the placement of edge labels to the direction of the layout. */
    Phase getPhase() {
        return phase;
    }

    /** The order of the node's outgoing edges the graph holds under {@link Layer#ORDER_KEY}, or null. */
    Comparator edgeComparator(Node node) {
        Attributes order = graph.getAttribute(Layer.ORDER_KEY);
        return order == null ? null : (Comparator) order.get(node);
    }

    /** Keeps the chain of dummy edges a bundled edge runs through. */
    void setEdgeChain(Arc arc, NodeList chain) {
        edgeChains.put(arc, chain);
    }

    /** Whether the nodes carry label boxes that take room. */
    boolean hasNodeGroups() {
        return graph.getAttribute(LayoutKeys.NODE_ITEMS) != null;
    }

    /** Whether the edges carry label boxes that take room. */
    boolean hasEdgeGroups() {
        return graph.getAttribute(LayoutKeys.EDGE_ITEMS) != null;
    }

    /** The last result a layouter reported to this context (the feedback-arc layouter's edges). */
    private Attributes result;

    /** Takes the result a layouter reports when it is done. */
    void update(Attributes result) {
        this.result = result;
    }

    Attributes getResult() {
        return result;
    }

    /**
     * The settings the port strategies read. No layout sets them: the corners of their routes
     * are not rounded (margin 0), lanes keep no minimum distance from the partition, the lanes lie
     * the graph's spacing apart, the route mode is the plain one (0) and an edge's route takes no
     * room beside itself. Nothing tells what the strategies store under a key, so there is none.
     */
    double getMargin() {
        return 0;
    }

    boolean hasMargin() {
        return getMargin() > 0;
    }

    double getMinOffset() {
        return 0;
    }

    double getSpacing() {
        return graph.getSpacing();
    }

    int getRouteMode() {
        return 0;
    }

    SegmentMath getEdgeExtent(Arc arc) {
        return SegmentMath.NONE;
    }

    Object getStorageKey() {
        return null;
    }

    /** A node the context holds no path for is skipped; one it holds a path for is routed. */
    boolean isSkipped(Node node) {
        return getPath(node) == null;
    }

    boolean isRouted(Node node) {
        return getPath(node) != null;
    }

    /** Whether a layouter has reported its result to this context yet. */
    boolean isEnabled() {
        return result != null;
    }
}
