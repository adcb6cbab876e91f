/*
 * Caches the route object (ClusterMember) that belongs to each graph edge, so repeated lookups for
 * the same edge, or for edges bound to the same LabelItem, return one shared instance. findPath
 * checks the cached route maps in turn and builds a new route only when none applies, dropping
 * routes whose consecutive segments do not join. register lets callers store a route for an edge
 * directly. A stored route then takes priority over the edge's exclusion check in findPath. The
 * label, route and candidate maps are shared by every lookup, so binding a label to an edge
 * changes which branch later lookups take.
 */
package app.graph.route;

import app.config.IntMaps;
import app.graph.Arc;
import app.graph.CapacityMap;
import app.layout2.LayoutGraph;
import app.layout2.Side;
import java.util.HashMap;

public class RouteCache {
    private final LayoutContext context;
    /**
     * Edge-to-label binding; an edge with an entry here is resolved through pathByNode instead of
     * the per-edge maps.
     */
    private final CapacityMap nodeByPosition;
    /**
     * One route per label, so all edges bound to the same label share a single ClusterMember.
     */
    private final HashMap pathByNode;
    /**
     * Routes stored through register; findPath returns these before it checks whether the edge is
     * excluded.
     */
    private final CapacityMap pathByPosition;
    /**
     * Routes that findPath built itself and that passed its size and joint checks.
     */
    private final CapacityMap candidatePaths;
    /**
     * Plain flag exposed through isBusy and setBusy; nothing in this class reads it.
     */
    private boolean busy;
    
    public RouteCache(LayoutContext layoutContext) {
        this.context = layoutContext;
        this.nodeByPosition = IntMaps.newMapView();
        this.pathByNode = new HashMap();
        this.pathByPosition = IntMaps.newMapView();
        this.candidatePaths = IntMaps.newMapView();
    }
    
    /**
     * Returns null when the edge is excluded, when its built route is empty, or when its segments
     * fail the joint check; such rejections are not cached, so each later call repeats the work.
     */
    public ClusterMember findPath(Arc edge) {
        LabelItem label = this.nodeOf(edge);
        ClusterMember path = null;
        ChainData searchEngine = this.context.getSearchEngine();
        // A bound label overrides every per-edge cache: the route is looked up, or created once,
        // under the label.
        if (label != null) {
            path = (ClusterMember)this.pathByNode.get(label);
            if (path == null) {
                path = new ClusterMember(edge, label, this.context);
                this.pathByNode.put(label, path);
            }
        } else {
            try {
                // A registered route is returned even for an edge that the search engine would
                // exclude.
                if (this.pathByPosition.get(edge) != null) {
                    return (ClusterMember)this.pathByPosition.get(edge);
                }
            }
            catch (IllegalStateException illegalState) {
                throw illegalState;
            }
            if (searchEngine.isExcluded(edge)) {
                return null;
            }
            // Reuse a route built by an earlier call for this same edge.
            path = (ClusterMember)this.candidatePaths.get(edge);
            if (path != null) return path;
            ClusterMember candidate = new ClusterMember(edge, this.context);
            try {
                // For example, a route with size 0 returns null here and nothing is stored, so the
                // next call builds it again.
                if (candidate.size() <= 0) return null;
                if (!RouteCache.isLoopValid(this.context.getGraph(), edge, candidate)) {
                    return null;
                }
            }
            catch (IllegalStateException illegalState) {
                throw illegalState;
            }
            path = candidate;
            try {
                // When the new route carries a label, the edge is also bound to it, so later calls
                // take the label branch and get this same instance from pathByNode.
                this.candidatePaths.set(edge, path);
                if (path.label != null) {
                    this.nodeByPosition.set(edge, path.label);
                    this.pathByNode.put(path.label, path);
                }
            }
            catch (IllegalStateException illegalState) {
                throw illegalState;
            }
        }
        return path;
    }
    
    /**
     * Accepts the route outright when its size equals the edge's bend-point count plus one (for
     * example, 2 bend points and 3 route nodes) or when it has at most one node; otherwise every
     * adjacent pair of nodes must pass connects.
     */
    private static boolean isLoopValid(LayoutGraph layout, Arc edge, ClusterMember path) {
        boolean flag = LayoutStage.flag;
        int n = layout.edgePointsOf(edge).pointCount() + 1;
        try {
            if (path.size() == n || path.size() <= 1) {
                return true;
            }
        }
        catch (IllegalStateException illegalState) {
            throw illegalState;
        }
        // Walks the pairs (0,1), (1,2), and so on, using nextNode, until it returns null.
        RouteEdgeGroup node = path.getNode(1);
        RouteEdgeGroup previous = path.getNode(0);
        while (node != null) {
            try {
                boolean linked = RouteCache.connects(previous, node);
                // When LayoutStage.flag is set, the first adjacent pair alone decides the
                // result.
                if (flag) {
                    return linked;
                }
                if (!linked) {
                    return false;
                }
            }
            catch (IllegalStateException illegalState) {
                throw illegalState;
            }
            previous = node;
            node = path.nextNode(node);
            if (flag) {
                return false;
            }
        }
        return true;
    }
    
    // Checks whether two consecutive segments of a path meet, given their directions.
    private static boolean connects(RouteEdgeGroup first, RouteEdgeGroup second) {
        // A pair joins when the first segment's exit endpoint meets the second's entry endpoint,
        // with the values compared by ==. The exit endpoint is first() for UP and LEFT and
        // second() for DOWN and RIGHT. The entry endpoint is second() for UP and LEFT and first()
        // for DOWN and RIGHT. Parallel or opposite sides also need equal node() values.
        // Perpendicular sides instead need each segment's node() to equal the other's endpoint.
        if (first.getSide() == Side.UP) {
            try {
                if (second.getSide() == Side.UP) {
                    if (first.node() == second.node()) {
                        if (first.endpoint().first() == second.endpoint().second()) {
                            return true;
                        }
                    }
                    return false;
                }
                // Perpendicular case: for example, UP then RIGHT joins only if the UP node equals
                // the RIGHT entry, endpoint().first(), and the RIGHT node equals the UP exit,
                // endpoint().first().
                if (second.getSide() == Side.RIGHT) {
                    if (first.node() == second.endpoint().first()) {
                        if (second.node() == first.endpoint().first()) {
                            return true;
                        }
                    }
                    return false;
                }
                if (second.getSide() == Side.DOWN) {
                    if (first.node() == second.node()) {
                        if (first.endpoint().first() == second.endpoint().first()) {
                            return true;
                        }
                    }
                    return false;
                }
                if (second.getSide() == Side.LEFT) {
                    if (first.node() == second.endpoint().second()) {
                        if (second.node() == first.endpoint().first()) {
                            return true;
                        }
                    }
                    return false;
                }
            }
            catch (IllegalStateException illegalState) {
                throw illegalState;
            }
        } else if (first.getSide() == Side.DOWN) {
            try {
                if (second.getSide() == Side.UP) {
                    if (first.node() == second.node()) {
                        if (first.endpoint().second() == second.endpoint().second()) {
                            return true;
                        }
                    }
                    return false;
                }
                if (second.getSide() == Side.RIGHT) {
                    if (first.node() == second.endpoint().first()) {
                        if (second.node() == first.endpoint().second()) {
                            return true;
                        }
                    }
                    return false;
                }
                if (second.getSide() == Side.DOWN) {
                    if (first.node() == second.node()) {
                        if (first.endpoint().second() == second.endpoint().first()) {
                            return true;
                        }
                    }
                    return false;
                }
                if (second.getSide() == Side.LEFT) {
                    if (first.node() == second.endpoint().second()) {
                        if (second.node() == first.endpoint().second()) {
                            return true;
                        }
                    }
                    return false;
                }
            }
            catch (IllegalStateException illegalState) {
                throw illegalState;
            }
        } else if (first.getSide() == Side.RIGHT) {
            try {
                if (second.getSide() == Side.UP) {
                    if (first.node() == second.endpoint().second()) {
                        if (second.node() == first.endpoint().second()) {
                            return true;
                        }
                    }
                    return false;
                }
                if (second.getSide() == Side.RIGHT) {
                    if (first.node() == second.node()) {
                        if (first.endpoint().second() == second.endpoint().first()) {
                            return true;
                        }
                    }
                    return false;
                }
                if (second.getSide() == Side.DOWN) {
                    if (first.node() == second.endpoint().first()) {
                        if (second.node() == first.endpoint().second()) {
                            return true;
                        }
                    }
                    return false;
                }
                if (second.getSide() == Side.LEFT) {
                    if (first.node() == second.node()) {
                        if (first.endpoint().second() == second.endpoint().second()) {
                            return true;
                        }
                    }
                    return false;
                }
            }
            catch (IllegalStateException illegalState) {
                throw illegalState;
            }
        } else if (first.getSide() == Side.LEFT) {
            try {
                if (second.getSide() == Side.UP) {
                    if (first.node() == second.endpoint().second()) {
                        if (second.node() == first.endpoint().first()) {
                            return true;
                        }
                    }
                    return false;
                }
                if (second.getSide() == Side.RIGHT) {
                    if (first.node() == second.node()) {
                        if (first.endpoint().first() == second.endpoint().first()) {
                            return true;
                        }
                    }
                    return false;
                }
                if (second.getSide() == Side.DOWN) {
                    if (first.node() == second.endpoint().first()) {
                        if (second.node() == first.endpoint().first()) {
                            return true;
                        }
                    }
                    return false;
                }
                if (second.getSide() == Side.LEFT) {
                    if (first.node() == second.node()) {
                        if (first.endpoint().first() == second.endpoint().second()) {
                            return true;
                        }
                    }
                    return false;
                }
            }
            catch (IllegalStateException illegalState) {
                throw illegalState;
            }
        }
        // Reached when either side is not one of the four handled values, so any other side value
        // makes findPath throw instead of rejecting the route.
        throw new IllegalStateException("Illegal Segment Direction!");
    }
    
    /**
     * Binding replaces any earlier label for the edge and moves future findPath calls for it onto
     * the label branch.
     */
    public void bindNode(Arc edge, LabelItem node) {
        this.nodeByPosition.set(edge, node);
    }
    
    public LabelItem nodeOf(Arc edge) {
        return (LabelItem)this.nodeByPosition.get(edge);
    }
    
    /**
     * Besides storing the route for the edge, a labelled route is also stored under its label and
     * the edge is bound to that label, so findPath then reaches it through the label branch.
     */
    void register(Arc edge, ClusterMember path) {
        this.pathByPosition.set(edge, path);
        LabelItem label = path.label;
        try {
            if (label != null) {
                this.pathByNode.put(label, path);
                this.nodeByPosition.set(edge, label);
            }
        }
        catch (IllegalStateException illegalState) {
            throw illegalState;
        }
    }
    
    boolean isBusy() {
        return this.busy;
    }
    
    void setBusy(boolean busy) {
        this.busy = busy;
    }
}
