package app.layout.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.config.RouteBuilder;
import app.geom.Distance;
import app.geom.DoubleRect;
import app.geom.Rect;
import app.geom.RouteQuery;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.Keys;
import app.layout2.LayoutGraph;
import app.layout2.Spacing;
import app.layout2.SweepItem;
import app.partition.Trees;

/**
 * Preprocesses collapsed nodes by creating subtree groups.
 * Collapsed groups are stored as sets, and one node from each group
 * becomes the representative of the group.
 * <p>
 * The parents of a node with several incoming arcs form a group: the source of its first incoming
 * arc represents them in the layout, the others are hidden meanwhile. The representative's
 * placement is as wide as the whole group side by side ({@link #arrangeGroup}); after the layout
 * the members take their places beside it ({@link #placeMembers}).
 */
class TreeLayout {
    private final Map groupMap = new HashMap(); //from representative to set of group
    private final Set collapsedNodes = new HashSet();
    private final HashMap cache = new HashMap();
    private final RouteBuilder layoutContext; //Layout context for hiding nodes from real layout algorithm
    private final Map visitedMap = new HashMap(); // nodes visited while collapsing groups

    private final Map offsets; //maps subtree node to its offset
    private Node dummyNode = null;
    private Attributes savedListener;
    private final LayoutGraph graph;


    public TreeLayout(LayoutGraph graph) {
        this.graph = graph;
        this.layoutContext = new RouteBuilder(graph);
        this.offsets = new HashMap();
        collapseGroups(graph);
    }

    NodeIterator getCursor() {
        return layoutContext.nodeIterator();
    }

    ArcIterator getEdgeCursor() {
        return layoutContext.edgeIterator();
    }


    /**
     * @param n any node
     * @return the stored subtree data of the node, or new default data if none is stored
     */
    static RoutingSettings getNodeData(Node n) {
        final Attributes ndn =
                n.getGraph() == null ? null
                        : n.getGraph().getAttributes(BaseTreeLayouter.SUBTREE_DATA);
        return (ndn == null || ndn.get(n) == null) ? new RoutingSettings() //dummy data
                : (RoutingSettings) ndn.get(n);
    }

    /**
     * Groups the parents of each node with more than one incoming edge
     * under the source of its first incoming edge and hides the other parents.
     *
     * @param g the graph to be modified
     */
    public void collapseGroups(LayoutGraph g) {
        // Nodes already handled as a grouped parent or as a sibling under a group root are marked
        // here, so a node is never the trigger of a second group.
        final Set visited = new HashSet();
        final Bundle irrelevant = new Bundle();
        final Node[] nodes = g.getNodeArray();
        for (int k = 0; k < nodes.length; k++) {
            final Node n = nodes[k];
            if (visited.add(n) && n.getInDegree() > 1) {
                // The source of the first incoming edge becomes the group representative, so the
                // iteration order of the incoming edges decides which parent stays visible.
                final Node root = n.getFirstIn().getSource();
                // The bundle holds every parent including the root, so groupMap maps the root to
                // its whole group, itself included.
                final Bundle grouped = new Bundle(n.newWalkCursor());
                for (NodeIterator pit = n.newWalkCursor(); pit.hasCurrent(); pit.next()) {
                    final Node parent = pit.getFirst();
                    if (parent != root) {
                        visited.add(parent);
                        irrelevant.add(parent);
                    }
                    // The root is put into collapsedNodes as well as the hidden parents, so
                    // isCollapsed is true for every member of a group.
                    collapsedNodes.add(parent);
                }
                // Children of the root are marked too, so a second multi-parent child of the same
                // root does not open another group.
                for (NodeIterator eit = root.newNodeCursor(); eit.hasCurrent(); eit.next()) {
                    visited.add(eit.getFirst());
                }
                this.groupMap.put(root, grouped);
            }
            // Every visited node is marked, so getRoot later returns the node itself for these
            // instead of walking to its first parent.
            this.visitedMap.put(n, Boolean.TRUE);
        }

        //Collapsed nodes are hidden from layout process
        layoutContext.reduceNodeList(irrelevant);
    }

    /**
     * Reports whether the graph is a tree once nodes with identical neighbours and category are
     * merged; the graph is always restored before returning.
     */
    public static boolean isStable(LayoutGraph g) {
        final RouteBuilder builder = new RouteBuilder(g);
        assignGroups(g, builder, null);
        final boolean result = Trees.isTree(g);
        builder.restoreAll();
        return result;
    }

    /**
     * Hides all but the first of the nodes that share predecessors, successors and category.
     *
     * @param graph   the input
     * @param builder the routing context that hides the duplicate nodes
     * @param aliasArr optional, to store node->representative mapping
     */
    static void assignGroups(LayoutGraph graph, RouteBuilder builder, IntMap aliasArr) {
        // Nodes with equal predecessors, successors and category share one GroupKey; list keeps
        // keys in first-seen order so representatives are chosen deterministically.
        final Map groups = new HashMap();
        final ArrayList list = new ArrayList();
        final Attributes stable = graph.getAttributes(BaseTreeLayouter.GROUP_CATEGORY);
        for (NodeIterator nit = graph.nodes(); nit.hasCurrent(); nit.next()) {
            final Node n = nit.getFirst();
            // Leaves are never grouped, since only nodes with outgoing edges are considered.
            if (n.getOutDegree() > 0) {
                final Object cat = (stable == null) ? null : stable.get(n);
                final GroupKey key = new GroupKey(n.newWalkCursor(), n.newNodeCursor(), cat);
                Bundle data = (Bundle) groups.get(key);
                if (data == null) {
                    data = new Bundle();
                    list.add(key);
                    groups.put(key, data);
                }
                data.add(n);
            }
        }
        for (int i = 0; i < list.size(); ++i) {
            final Bundle multiNodes = (Bundle) groups.get((GroupKey) list.get(i));
            if (multiNodes.size() > 1) {
                final NodeIterator mit = multiNodes.nodes();
                // The first node of each bundle, in graph node order, stays visible; the rest are
                // hidden and mapped to it.
                final Node representative = mit.getFirst();
                //assign representatives to subtree nodes
                if (aliasArr != null) aliasArr.set(representative, representative);
                for (mit.next(); mit.hasCurrent(); mit.next()) {
                    final Node n = mit.getFirst();
                    if (aliasArr != null) {
                        aliasArr.set(n, representative);
                    }
                    builder.removeNode(n);
                }
            }
        }
    }

    /**
     * Returns the stored offset of a node from its group's representative, or ZERO when none was
     * recorded.
     */
    Distance getDirection(Node dummy) {

            return offsets.containsKey(dummy) ? (Distance) offsets.get(dummy) : Distance.ZERO;
    }

    /**
     * Puts the members of the representative's group side by side in the frame of the matrix, the
     * representative first, the group's minimum node distance apart, and records each member's
     * offset from the representative's corner.
     */
    void arrangeGroup(Node representative, Matrix2D transform) {
        final Bundle group = (Bundle) groupMap.get(representative);
        if (group == null)
            return;
        final double distance = getNodeData(representative).getMinNodeDistance();
        final DirectedExtent rootExtent = new DirectedExtent(Matrix2D.getInverseOf(transform), graph.getNodeBox(representative));
        double x = rootExtent.getMaxX() + distance;
        offsets.put(representative, Distance.ZERO);
        for (NodeIterator it = group.nodes(); it.hasCurrent(); it.next()) {
            final Node member = it.getFirst();
            if (member == representative)
                continue;
            final DirectedExtent extent = new DirectedExtent(Matrix2D.getInverseOf(transform), graph.getNodeBox(member));
            // the member's box in the frame: left at x, centered on the representative's middle line
            final double frameX = x, frameY = rootExtent.getMinY() + (rootExtent.getDeltaY() - extent.getDeltaY()) / 2;
            final Distance a = SubtreeResult.apply(transform, frameX, frameY);
            final Distance b = SubtreeResult.apply(transform, frameX + extent.getDeltaX(), frameY + extent.getDeltaY());
            offsets.put(member, new Distance(Math.min(a.getX(), b.getX()) - graph.getNodeX(representative),
                Math.min(a.getY(), b.getY()) - graph.getNodeY(representative)));
            x += extent.getDeltaX() + distance;
        }
    }

    /**
     * The placement of the representative alone, widened by the boxes of the other members where
     * they will stand.
     */
    NodePlacement groupShape(NodePlacement shape, Node representative) {
        final Bundle group = (Bundle) groupMap.get(representative);
        if (group == null)
            return shape;
        for (NodeIterator it = group.nodes(); it.hasCurrent(); it.next()) {
            final Node member = it.getFirst();
            if (member == representative)
                continue;
            final Distance d = getDirection(member);
            shape.addBounds(graph.getNodeX(representative) + d.getX(), graph.getNodeY(representative) + d.getY(),
                graph.getNodeWidth(member), graph.getNodeHeight(member));
        }
        return shape;
    }

    /**
     * Shows the other members of the representative's group again at their places beside it. Each
     * arc from a member to a child of the representative follows the route of the representative's
     * arc to that child from where it meets the bus; the members' other arcs are drawn straight.
     */
    void placeMembers(Node representative) {
        final Bundle group = (Bundle) groupMap.get(representative);
        if (group == null)
            return;
        layoutContext.reduceNodeList(group, true);
        final RoutingSettings settings = getNodeData(representative);
        for (NodeIterator it = group.nodes(); it.hasCurrent(); it.next()) {
            final Node member = it.getFirst();
            if (member == representative)
                continue;
            final Distance d = getDirection(member);
            graph.getNodeBox(member).setLocation(graph.getNodeX(representative) + d.getX(), graph.getNodeY(representative) + d.getY());
        }
        for (NodeIterator it = group.nodes(); it.hasCurrent(); it.next()) {
            final Node member = it.getFirst();
            if (member == representative)
                continue;
            for (ArcIterator ait = member.edges(); ait.hasCurrent(); ait.next()) {
                final Arc arc = ait.arc();
                final Arc twin = arc.getSource() == member ? edgeBetween(representative, arc.getTarget()) : null;
                final List bends = new ArrayList();
                if (twin != null) {
                    final List route = graph.getEdgePath(twin).getPoints();
                    final Distance port = graph.computeSourceAnchor(twin);
                    final Distance own = new Distance(graph.getCenterX(member) + (port.getX() - graph.getCenterX(representative)),
                        graph.getCenterY(member) + (port.getY() - graph.getCenterY(representative)));
                    graph.setEdgeSourcePoint(arc, graph.getEdgeSourcePoint(twin));
                    graph.setEdgeTargetPoint(arc, graph.getEdgeTargetPoint(twin));
                    final Distance end = graph.computeTargetAnchor(twin);
                    if (route.isEmpty()) {
                        // a bus at the settings' ratio between the members and the child
                        final double y = own.getY() + (end.getY() - own.getY()) * settings.getSeparationRatio();
                        bends.add(new Distance(own.getX(), y));
                        bends.add(new Distance(end.getX(), y));
                    } else {
                        final Distance first = (Distance) route.get(0);
                        // the member's own leg down to the bus, then the representative's route
                        bends.add(Math.abs(first.getY() - port.getY()) > Math.abs(first.getX() - port.getX())
                            ? new Distance(own.getX(), first.getY()) : new Distance(first.getX(), own.getY()));
                        bends.addAll(route);
                    }
                }
                graph.setEdgeBends(arc, new RouteQuery(bends));
            }
        }
    }

    private static Arc edgeBetween(Node source, Node target) {
        for (Arc a = source.getFirstOut(); a != null; a = a.nextOut())
            if (a.getTarget() == target)
                return a;
        return null;
    }

    /**
     * Rectangle bounds that wraps the nodes of a group, optionally with node labels.
     *
     * @param context     the graph
     * @param node        the representative of the group
     * @param superRoot   the subtree root the offsets are computed for
     * @param startArc    the placement of that subtree
     * @param fromScratch whether node labels are included
     * @param visualize   whether labels of edges into affected nodes are included
     * @param affected    targets whose incoming edge labels are included
     * @param childNodes  the placements of the subtrees
     * @return the bounds
     */
    public Rect computeBounds(LayoutGraph context, final Node node, final Node superRoot,
            final NodePlacement startArc, final boolean fromScratch,
            final boolean visualize, final Set affected, final Attributes childNodes) {
        // Extremes start inverted so the first node sets them; with an empty group the result has
        // negative width and height.
        double x1 = Double.MAX_VALUE;
        double x2 = -Double.MAX_VALUE;
        double y1 = Double.MAX_VALUE;
        double y2 = -Double.MAX_VALUE;
        final Attributes subtreeMap = context.getAttributes(Keys.NODE_LABELS);
        final Attributes properties = context.getAttributes(Keys.EDGE_LABELS);
        // node must be a group representative; otherwise groupMap has no bundle and the loop fails
        // on null.
        final Bundle populationData = (Bundle) groupMap.get(node);
        for (NodeIterator rit = populationData.nodes(); rit.hasCurrent(); rit.next()) {
            double lx1, ly1;
            double w, h;
            Node curr = rit.getFirst();
            // The representative stands where the layout put it; the other members stand at
            // their offsets from it.
            final Distance currOffset = getDirection(curr);
            lx1 = context.getX(node) + currOffset.getX();
            ly1 = context.getY(node) + currOffset.getY();
            w = context.getWidth(curr);
            h = context.getHeight(curr);
            final Spacing margins = Spacing.of(context, curr);

            x1 = Math.min(x1, lx1 - margins.left);
            x2 = Math.max(x2, lx1 + w + margins.right);
            y1 = Math.min(y1, ly1 - margins.top);
            y2 = Math.max(y2, ly1 + h + margins.bottom);

            if (fromScratch && subtreeMap != null) {
                final SweepItem[] labels = (SweepItem[]) subtreeMap.get(curr);
                if (labels != null) {
                    for (int i = 0; i < labels.length; ++i) {
                        final DoubleRect rect = labels[i].getBox();

                        // Label boxes are relative to the node centre; e.g. a node at x=10 with
                        // width 20 puts a label at rect x=-5 starting at 15.
                        final double px = lx1 + w * .5;
                        final double py = ly1 + h * .5;

                        x1 = Math.min(x1, px + rect.getX());
                        x2 = Math.max(x2, px + rect.getX() + rect.getWidth());
                        y1 = Math.min(y1, py + rect.getY());
                        y2 = Math.max(y2, py + rect.getY() + rect.getHeight());
                    }
                }

            }
        }

        if (visualize && properties != null) {
            // the labels of the representative's arcs into the affected nodes
            for (ArcIterator ait = node.newReverseCursor(); ait.hasCurrent(); ait.next()) {
                final Arc curr = ait.arc();
                if (!affected.contains(curr.getTarget()))
                    continue;
                final SweepItem[] labels = (SweepItem[]) properties.get(curr);
                if (labels == null)
                    continue;
                final Distance center = context.getCenter(curr.getTarget());
                for (int i = 0; i < labels.length; ++i) {
                    final DoubleRect rect = labels[i].getBox();
                    x1 = Math.min(x1, center.getX() + rect.getX());
                    x2 = Math.max(x2, center.getX() + rect.getX() + rect.getWidth());
                    y1 = Math.min(y1, center.getY() + rect.getY());
                    y2 = Math.max(y2, center.getY() + rect.getY() + rect.getHeight());
                }
            }
        }

        return new Rect(x1, y1, x2 - x1, y2 - y1);
    }

    /**
     * Wraps the given placer, so that the representative's placement covers its whole group.
     *
     * @param nodeLayout the placer to wrap
     * @return the wrapping placer
     */
    public LayoutStrategy wrapLayout(LayoutStrategy nodeLayout) {
        final Matrix2D transform = nodeLayout instanceof LayoutFlags ? ((LayoutFlags) nodeLayout).getTransform() : Matrix2D.IDENTITY;
        return new WrappingNodePlacer(this, nodeLayout, transform);
    }

    /**
    * Removes intermediate structures and maps
    * that are no longer needed in current layout run
    * 
    * @param graph the graph
    */
    public void reset(final LayoutGraph graph) {
        // Unhiding must come before removing the dummy node and clearing the maps, because the
        // hidden set is tracked by the routing context, not by these maps.
        this.layoutContext.restoreAll();
        if (this.dummyNode != null) {
            graph.removeNode(this.dummyNode);
            this.dummyNode = null;
        }
        this.groupMap.clear();
        this.collapsedNodes.clear();
        this.cache.clear();
        this.visitedMap.clear();
        if (savedListener != null) {
            graph.setAttributes(BaseTreeLayouter.SUBTREE_DATA, savedListener);
        }
    }

    public boolean isCollapsed(Node root2) {
        return collapsedNodes.contains(root2);
    }

    /**
     * Whether the node represents a group.
     */
    public boolean isWrapped(Node node) {
        return groupMap.containsKey(node);
    }

    /**
     * @param n node whose incoming edges are searched
     * @return the incoming edge of n whose source is a group root, else its first incoming edge
     */
    Arc findRepresentativeEdge(Node n) {
        // Zero incoming edges gives null; a single edge is returned without a group lookup.
        if (n.getInDegree() < 1) return null;
        if (n.getInDegree() < 2) return n.getFirstIn();
        for (ArcIterator it = n.newEdgeCursor(); it.hasCurrent(); it.next()) {
            final Arc res = it.arc();
            if (groupMap.containsKey(res.getSource())) return res;
        }
        return n.getFirstIn();
    }

    public boolean hasCollapsedNeighbour(final Node n) {
        return n.getInDegree() > 0 && collapsedNodes.contains(getRoot(n.getFirstIn().getSource(), false));
    }

    private Node getRoot(final Node n, final boolean considerTarget) {
        final Boolean marked = (Boolean) visitedMap.get(n);
        final Node subtree;
        // Nodes not marked during collapsing resolve to a neighbour; marked nodes are their own
        // root.
        if (!Boolean.TRUE.equals(marked)) {
            if (considerTarget) {
                subtree = (n.getInDegree() > 0) ? n.getFirstOut().getTarget() : n;
            } else {
                subtree = (n.getInDegree() > 0) ? n.getFirstIn().getSource() : n;
            }
        } else {
            subtree = n;
        }
        return subtree;
    }

    public boolean hasCollapsedChild(final Node n) {
        if (n.getInDegree() > 0 && isCollapsed(n.getFirstIn().getSource())) return true;
        for (NodeIterator it = n.newNodeCursor(); it.hasCurrent(); it.next()) {
            if (isCollapsed(it.getFirst())) return true;
        }
        return false;
    }

    static Node getDummyNode(TreeLayout treeLayout) {
        return treeLayout.dummyNode;
    }

    static Attributes getSavedListener(TreeLayout treeLayout) {
        return treeLayout.savedListener;
    }

    static HashMap getCache(TreeLayout treeLayout) {
        return treeLayout.cache;
    }

    static Map getGroupMap(TreeLayout treeLayout) {
        return treeLayout.groupMap;
    }

    static RouteBuilder getLayoutContext(TreeLayout treeLayout) {
        return treeLayout.layoutContext;
    }

    static Node rootOf(TreeLayout treeLayout, Node n, boolean considerTarget) {
        return treeLayout.getRoot(n, considerTarget);
    }

    static Map getVisitedMap(TreeLayout treeLayout) {
        return treeLayout.visitedMap;
    }

    static Map getOffsets(TreeLayout treeLayout) {
        return treeLayout.offsets;
    }
}
