package app.graph.route;

import app.graph.Arc;
import app.graph.Node;
import app.layout2.PortConstraint;
import java.util.Collection;

/**
 * The route information of the orthogonal path search (its search engine, also read as the route
 * context): which edges it leaves out, each edge's slot table, each node's slot index, the slots
 * and port constraint at an edge's end, the route it finds for an edge over the partition, which edges are visible, the nodes whose ends are blocked and what an edge's end is mapped to.
 */
interface ChainData {
    boolean isExcluded(Arc edge);

    PathTable pathTableFor(Arc edge);

    RouteIndex indexOf(Node node);

    Collection slots(Arc edge, boolean source);

    PortConstraint constraintOf(Arc edge, boolean source);

    RouteTracker findPath(Arc edge, ScanItem partition);

    /** Whether the edge is visible to the search (an invisible one lends a chain no points). */
    boolean isVisible(Arc edge);

    /** Whether the routes may not end freely at this node. */
    boolean isBlockedEnd(Node node);

    /** What the edge's end at its source (or target) is mapped to, such as its port group; null when nothing. */
    Object lookup(Arc edge, boolean source);

    /** Whether the search keeps the node (a step from such a node pays no group crossing). */
    boolean contains(Node node);

    /** What the edge is routed with as one (its owner, such as its bus); null, or the edge itself, when it stands alone. */
    Object lookup(Arc edge);

    /** The layout settings the search keeps for the edge, their items its segments; null when it keeps none. */
    LayoutNode nodeFor(Arc edge);

    /** Whether the edge belongs to a chain of edges the search places as one. */
    boolean hasChain(Arc edge);

    /** Where the search put the edge's ends: the points of its route, source first. */
    EdgeEnds getEnds(Arc edge);

    /** Whether the edge is pinned: the chain placement does not keep labels off its path. */
    boolean isPinned(Arc edge);

    /** Whether the edge's route is fixed for the chain search (a chain with a fixed edge is kept). */
    boolean isFixed(Arc edge);

    /** The chain of edges placed as one that holds the edge; an edge in no chain stands in one of its own. */
    Chain getChain(Arc edge);

    /** Drops what the search kept for the layout that ends. */
    void clear();
}
