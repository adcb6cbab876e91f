package app.layout.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.graph.AliasMap;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.Arc;
import app.config.RouteBuilder;
import app.analysis.GraphChecks;
import app.layout.Keys;
import app.layout.LabelKeys;
import app.layout.LayoutHint;
import app.layout.NodeMargins;
import app.layout2.SweepItem;
import app.layout2.LayoutGraph;
import app.geom.Distance;
import app.geom.Rect;

/**
 * Preprocesses collapsed nodes by creating subtree groups.
 * Collapsed groups are stored as sets, and one node from each group
 * becomes the representative of the group.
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


    public TreeLayout(LayoutGraph graph) {
        this.layoutContext = new RouteBuilder(graph);
        this.offsets = new HashMap();
        collapseGroups(graph);
    }

    NodeIterator getCursor() {
        return layoutContext.nodes();
    }

    ArcIterator getEdgeCursor() {
        return layoutContext.arcs();
    }


    /**
     * @param n any node
     * @return the stored subtree data of the node, or new empty data if none is stored
     */
    static SubtreeData getNodeData(Node n) {
        final Attributes ndn =
                n.getGraph() == null ? null
                        : n.getGraph().getAttributes(TreeLayouter.SUBTREE_DATA);
        return (ndn == null || ndn.get(n) == null) ? new SubtreeData() //dummy data
                : (SubtreeData) ndn.get(n);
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
        for (NodeIterator it = g.nodes(); it.ok(); it.next()) {
            final Node n = it.node();
            if (visited.add(n) && n.inDegree() > 1) {
                // The source of the first incoming edge becomes the group representative, so the
                // iteration order of the incoming edges decides which parent stays visible.
                final Node root = n.firstInEdge().source();
                // The bundle holds every parent including the root, so groupMap maps the root to
                // its whole group, itself included.
                final Bundle grouped = new Bundle(n.newWalkCursor());
                for (NodeIterator pit = n.newWalkCursor(); pit.ok(); pit.next()) {
                    final Node parent = pit.node();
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
                for (NodeIterator eit = root.newNodeCursor(); eit.ok(); eit.next()) {
                    visited.add(eit.node());
                }
                //Add a dummy node connected to all parents if the root has no parent
                if (root.inDegree() == 0) {
                    dummyNode = g.createNode();
                    for (NodeIterator nit = n.newWalkCursor(); nit.ok(); nit.next()) {
                        final Node x = nit.node();
                        g.createEdge(dummyNode, x);
                    }
                    visited.add(dummyNode);
                    // The existing node data attributes are swapped for a group-aware wrapper
                    // once, and reset puts the saved instance back.
                    if (g.getAttributes(Keys.Tree.NODE_DATA) != null) {
                        savedListener = g.getAttributes(Keys.Tree.NODE_DATA);
                        g.setAttributes(Keys.Tree.NODE_DATA, new GroupAwareAttributes(this));
                    }
                }
                this.groupMap.put(root, grouped);
            }
            // Every visited node is marked, so getRoot later returns the node itself for these
            // instead of walking to its first parent.
            this.visitedMap.put(n, Boolean.TRUE);
        }
    
        //Collapsed nodes are hidden from layout process
        layoutContext.hide(irrelevant);
    }

    /**
     * Reports whether the graph is a tree once nodes with identical neighbours and category are
     * merged; the graph is always restored before returning.
     */
    public static boolean isStable(LayoutGraph g) {
        final RouteBuilder builder = new RouteBuilder(g);
        assignGroups(g, builder, null);
        final boolean result = GraphChecks.isTree(g);
        builder.unhideAll();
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
        final Attributes stable = graph.getAttributes(Keys.Tree.GROUP_CATEGORY);
        for (NodeIterator nit = graph.nodes(); nit.ok(); nit.next()) {
            final Node n = nit.node();
            // Leaves are never grouped, since only nodes with outgoing edges are considered.
            if (n.outDegree() > 0) {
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
                final Node representative = mit.node();
                //assign representatives to subtree nodes
                if (aliasArr != null) aliasArr.set(representative, representative);
                for (mit.next(); mit.ok(); mit.next()) {
                    final Node n = mit.node();
                    if (aliasArr != null) {
                        aliasArr.set(n, representative);
                    }
                    builder.hide(n);
                }
            }
        }
    }

    /**
     * Returns the stored offset of a node, or ZERO when none was recorded.
     */
    Distance getDirection(Node dummy) {
    
            return offsets.containsKey(dummy) ? (Distance) offsets.get(dummy) : Distance.ZERO;
    }

    /**
     * Rectangle bounds that wraps the nodes of a group, optionally with node and edge labels.
     *
     * @param context     the graph
     * @param node        the representative of the group
     * @param superRoot   the subtree root the offsets are computed for
     * @param startArc    the layout entry used for the offset computation
     * @param fromScratch whether node labels are included
     * @param visualize   whether labels of edges into affected nodes are included
     * @param affected    targets whose incoming edge labels are included
     * @param childNodes  passed on to the offset computation
     * @return the bounds
     */
    public Rect computeBounds(LayoutGraph context, final Node node, final Node superRoot,
            final LayoutEntry startArc, final boolean fromScratch,
            final boolean visualize, final Set affected, final Attributes childNodes) {
        // Extremes start inverted so the first node sets them; with an empty group the result has
        // negative width and height.
        double x1 = Double.MAX_VALUE;
        double x2 = -Double.MAX_VALUE;
        double y1 = Double.MAX_VALUE;
        double y2 = -Double.MAX_VALUE;
        final Attributes subtreeMap = context.getAttributes(LabelKeys.NODE_LABELS);
        final Attributes properties = context.getAttributes(LabelKeys.EDGE_LABELS);
        // node must be a group representative; otherwise groupMap has no bundle and the loop fails
        // on null.
        final Bundle populationData = (Bundle) groupMap.get(node);
        for (NodeIterator rit = populationData.nodes(); rit.ok(); rit.next()) {
            double lx1, ly1;
            double w, h;
            Node curr = rit.node();
            // The representative is placed by its own offset, while other members use their graph
            // coordinates shifted by the representative's offset.
            if (curr == node) {
                final Distance parentOffset = computeOffset(context, superRoot, startArc, childNodes, curr);
                final Distance currOffset = getDirection(curr);
                lx1 = parentOffset.dx() + currOffset.dx();
                ly1 = parentOffset.dy() + currOffset.dy();
            } else {
                final Distance parentOffset0 = computeOffset(context, superRoot, startArc, childNodes, node);
                final Distance currOffset0 = getDirection(node);
                lx1 = context.getX(curr) + parentOffset0.dx() + currOffset0.dx();
                ly1 = context.getY(curr) + parentOffset0.dy() + currOffset0.dy();
            }
            w = context.getWidth(curr);
            h = context.getHeight(curr);
            final NodeMargins margins = NodeMargins.of(context, curr);

            x1 = Math.min(x1, lx1 - margins.left);
            x2 = Math.max(x2, lx1 + w + margins.right);
            y1 = Math.min(y1, ly1 - margins.top);
            y2 = Math.max(y2, ly1 + h + margins.bottom);

            if (fromScratch && subtreeMap != null) {
                final SweepItem[] labels = (SweepItem[]) subtreeMap.get(curr);
                if (labels != null) {
                    for (int i = 0; i < labels.length; ++i) {
                        final Rect rect = labels[i].getBox().getBounds();

                        // Label boxes are relative to the node centre; e.g. a node at x=10 with
                        // width 20 puts a label at rect x=-5 starting at 15.
                        final double px = lx1 + w * .5;
                        final double py = ly1 + h * .5;

                        double ix1 = px + rect.getX();
                        double ix2 = px + rect.getX() + rect.getWidth();

                        x1 = Math.min(x1, ix1);
                        x2 = Math.max(x2, ix2);

                        double iy1 = py + rect.getY();
                        double iy2 = py + rect.getY() + rect.getHeight();
                        y1 = Math.min(y1, iy1);
                        y2 = Math.max(y2, iy2);
                    }
                }

            }
        }

        if (visualize && properties != null) {
            //show the group with its edges while the edge labels are measured
            layoutContext.unhide(populationData, true);
            final Bundle nextStopBundle = new Bundle();
            final Set possiblePostponedQueries = new HashSet();
            final NodeList postponedQueries = new NodeList();
            final Map exitMap = new HashMap();
            for (ArcIterator ait = node.newReverseCursor(); ait.ok(); ait.next()) {
                final Arc curr = ait.arc();
                if (affected.contains(curr.target())) {
                    // For a collapsed target the whole target group is shown, and each hidden
                    // member remembers the target it belongs to in exitMap.
                    if (isCollapsed(curr.target())) {
                        final Node n = curr.target();
                        possiblePostponedQueries.add(n);
                        for (NodeIterator gen = ((Bundle) groupMap.get(n)).nodes(); gen.ok(); gen.next()) {
                            final Node g = gen.node();
                            nextStopBundle.add(g);
                            if (g != n) {
                                layoutContext.unhide(g, true);
                                exitMap.put(g, n);
                            }
                        }
                        //collect the incoming edges of all group nodes found so far
                        for (NodeIterator nestedIt = nextStopBundle.nodes(); nestedIt.ok(); nestedIt.next()) {
                            // This rescans all nodes collected so far, so edges of earlier groups
                            // may be added more than once.
                            for (ArcIterator nestedEdge = nestedIt.node().newEdgeCursor(); nestedEdge.ok(); nestedEdge.next()) {
                                postponedQueries.add(nestedEdge.arc());
                            }
                        }
                    } else {
                        for (ArcIterator innerIt = curr.target().newEdgeCursor(); innerIt.ok(); innerIt.next()) {
                            postponedQueries.add(innerIt.arc());
                        }
                    }
                }
            }
            for (ArcIterator pnodeIt = postponedQueries.arcs(); pnodeIt.ok(); pnodeIt.next()) {
                final Arc curr = pnodeIt.arc();
                final SweepItem[] labels = (SweepItem[]) properties.get(curr);
                if (labels != null) {
                    for (int i = 0; i < labels.length; ++i) {
                        final Rect rect = labels[i].getBox().getBounds();
                        double lx1, ly1;
                        double deltaX, deltaY;
                        final Node parent = curr.target();
                        final Distance parentOffset1 = computeOffset(context, superRoot, startArc, childNodes, parent);
                        // Members recorded in exitMap are shifted by the representative's offsets
                        // on top of their own.
                        if (possiblePostponedQueries.contains(parent)) {
                            final Distance currOffset1 = getDirection(parent);
                            deltaX = parentOffset1.dx() + currOffset1.dx();
                            deltaY = parentOffset1.dy() + currOffset1.dy();
                        } else {
                            if (isCollapsed(parent)) {
                                final Node representative = (Node) exitMap.get(parent);
                                final Distance nodeOffset0 = computeOffset(context, superRoot, startArc, childNodes, representative);
                                final Distance nodeOffset1 = getDirection(representative);
                                deltaX = parentOffset1.dx() + nodeOffset0.dx() + nodeOffset1.dx();
                                deltaY = parentOffset1.dy() + nodeOffset0.dy() + nodeOffset1.dy();
                            } else {
                                deltaX = parentOffset1.dx();
                                deltaY = parentOffset1.dy();
                            }
                        }
                        lx1 = deltaX + rect.getX();
                        x1 = Math.min(x1, lx1);
                        x2 = Math.max(x2, lx1 + rect.getWidth());
                        ly1 = deltaY + rect.getY();
                        y1 = Math.min(y1, ly1);
                        y2 = Math.max(y2, ly1 + rect.getHeight());
                    }
                }
            }
            // Only nodes that were unhidden here are hidden again; direct targets stay visible as
            // they were before.
            if (!nextStopBundle.isEmpty()) {
                for (NodeIterator snit = nextStopBundle.nodes(); snit.ok(); snit.next()) {
                    final Node snn = snit.node();
                    if (!possiblePostponedQueries.contains(snn)) layoutContext.hide(snn);
                }
            }
            for (NodeIterator nrit = populationData.nodes(); nrit.ok(); nrit.next()) {
                Node g = nrit.node();
                if (g != node) {
                    layoutContext.hide(g);
                }
            }
        }

        return new Rect(x1, y1, x2 - x1, y2 - y1);
    }

    /**
     * @param n any node for which the offset is computed
     * @return offset of n relative to the subtree root
     */
    private Distance computeOffset(LayoutGraph context, Node subtreeRoot,
            LayoutEntry incoming,
            Attributes subtreeMap,
            Node n) {
        return Context.offsetOf(n, subtreeRoot, context, incoming, subtreeMap, this);
    }

    /**
     * Wraps the given placer, choosing the anchor mode from the kind of placer.
     *
     * @param nodeLayout the placer to wrap
     * @return the wrapping placer
     */
    public NodePlacer wrapLayout(NodePlacer nodeLayout) {

        final AnchorMode mode;
        if (nodeLayout instanceof ModePlacer) {
            mode = ((ModePlacer) nodeLayout).getAnchorMode();
        } else if (nodeLayout instanceof AlignedPlacer) {
            switch (((AlignedPlacer) nodeLayout).getAlignment()) {
                case 1:
                    mode = AnchorMode.LEADING;
                    break;
                case 2:
                    mode = AnchorMode.CENTER;
                    break;
                case 3:
                    mode = AnchorMode.TRAILING;
                    break;
                default:
                    mode = AnchorMode.DEFAULT;
            }
        } else if (nodeLayout instanceof LinePlacer) {
            mode = ((LinePlacer) nodeLayout).isBalanced() ? AnchorMode.DEFAULT : AnchorMode.TRAILING;
        } else {
            mode = AnchorMode.DEFAULT;
        }
        return new WrappedPlacer(this, nodeLayout, mode);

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
        this.layoutContext.unhideAll();
        if (this.dummyNode != null) {
            graph.removeNode(this.dummyNode);
            this.dummyNode = null;
        }
        this.groupMap.clear();
        this.collapsedNodes.clear();
        this.cache.clear();
        this.visitedMap.clear();
        if (savedListener != null) {
            graph.setAttributes(Keys.Tree.NODE_DATA, savedListener);
        }
    }

    /**
     * Temporarily shows the group of the node's parent and merges it into the layout.
     *
     * @param prevLayout the layout entry of the node
     * @param portOffset passed on to the merge
     * @param multi2single passed on to the merge
     * @param incoming passed on to the merge
     * @param subtreeMap passed on to the merge
     * @param aliases passed on to the merge
     */
    void placeSubtree(final LayoutEntry prevLayout, byte portOffset, double multi2single,
            final LayoutHint incoming,
            final Attributes subtreeMap, final AliasMap aliases) {


        Node n = prevLayout.getNode();
        // Requires n to have an incoming edge; firstInEdge is dereferenced before the inDegree
        // check below.
        final Node subtree = getRoot(n.firstInEdge().source(), false);
        if (n.inDegree() > 0 && isCollapsed(subtree)) {
            if (!isCollapsed(n)) {
                final Bundle group = (Bundle) groupMap.get(subtree);
                layoutContext.unhide(group, true);
                final SubtreeMerger subtreeData = new SubtreeMerger(n, (LayoutGraph) n.getGraph());
                subtreeData.merge(prevLayout, portOffset, multi2single, incoming, true, subtreeMap, aliases);

                // The representative of the group stays visible after the merge; only the other
                // members are hidden again.
                for (NodeIterator rit = group.nodes(); rit.ok(); rit.next()) {
                    Node g = rit.node();
                    if (g != subtree) {
                        layoutContext.hide(g);
                    }
                }
            }
        }
    }

    public boolean isCollapsed(Node root2) {
        return collapsedNodes.contains(root2);
    }

    /**
     * @param n node whose incoming edges are searched
     * @return the incoming edge of n whose source is a group root, else its first incoming edge
     */
    Arc findRepresentativeEdge(Node n) {
        // Zero incoming edges gives null; a single edge is returned without a group lookup.
        if (n.inDegree() < 1) return null;
        if (n.inDegree() < 2) return n.firstInEdge();
        for (ArcIterator it = n.newEdgeCursor(); it.ok(); it.next()) {
            final Arc res = it.arc();
            if (groupMap.containsKey(res.source())) return res;
        }
        return n.firstInEdge();
    }

    public boolean hasCollapsedNeighbour(final Node n) {
        return n.inDegree() > 0 && collapsedNodes.contains(getRoot(n.firstInEdge().source(), false));
    }

    private Node getRoot(final Node n, final boolean considerTarget) {
        final Boolean marked = (Boolean) visitedMap.get(n);
        final Node subtree;
        // Nodes not marked during collapsing resolve to a neighbour; marked nodes are their own
        // root.
        if (!Boolean.TRUE.equals(marked)) {
            if (considerTarget) {
                subtree = (n.inDegree() > 0) ? n.firstOutEdge().target() : n;
            } else {
                subtree = (n.degree() > 0) ? n.firstInEdge().source() : n;
            }
        } else {
            subtree = n;
        }
        return subtree;
    }

    public boolean hasCollapsedChild(final Node n) {
        if (n.inDegree() > 0 && isCollapsed(n.firstInEdge().source())) return true;
        for (NodeIterator it = n.newNodeCursor(); it.ok(); it.next()) {
            if (isCollapsed(it.node())) return true;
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
