package app.graph.layout.mapping;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import app.config.GraphCopier;
import app.config.IntMaps;
import app.config.RouteBuilder;
import app.config.Tracker;
import app.geom.Bounds;
import app.geom.DoubleInsets;
import app.geom.Rect;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.layout2.routing.GroupingTree;
import app.layout2.routing.Keys;
import app.layout.tree.AltTreeLayouter;
import app.layout.tree.BaseTreeLayouter;
import app.layout.tree.TreeReductionStage;
import app.layout2.BoxBuilder;
import app.layout2.Config;
import app.layout2.CoreLayouter;
import app.layout2.LayoutTools;
import app.partition.GraphUtil;
import app.partition.Trees;

class ConstraintCompactor {
    /**
     * Spacing inserted by joinBounds between two non-overlapping rectangles placed next to each
     * other; for widths 100 and 50 side by side the joined width is 180.
     */
    private final static double GAP = 30d;

    private final PathList graph;
    /**
     * Set only by collectLayouts, like results below, so every helper that reads positions or
     * appends to results must run inside a collectLayouts call.
     */
    private GraphDataMappings positions;
    private ArrayList results;

    ConstraintCompactor(PathList graph) {
        this.graph = graph;
    }

    /**
     * Unwraps at most one TreeReductionStage and accepts only BaseTreeLayouter or AltTreeLayouter;
     * for any other layouter compact returns false before touching the graph.
     */
    private boolean isLayoutTarget() {
        CoreLayouter layouter = graph.getCoreLayouter();
        if (layouter instanceof TreeReductionStage) {
            layouter = ((TreeReductionStage)layouter).getDelegate();
        }

        return
            layouter instanceof BaseTreeLayouter ||
            layouter instanceof AltTreeLayouter;
    }

    /**
     * Returns false when the layouter is not a tree layouter or when the node count is within the
     * limit. Otherwise it returns true only if every component passes shiftLeft. Both paths after
     * the builder is created end with builder.reduceGraph, so the hidings below are always paired
     * with it.
     */
    boolean compact(Config config) {
        if (!isLayoutTarget()) return false;

        // Hide non-tree edges
        RouteBuilder builder = new RouteBuilder(config);
        Attributes nonTreeEdges = config.getAttribute(TreeReductionStage.NON_TREE_EDGES_DPKEY);
        if (nonTreeEdges != null) {
            for (ArcIterator arcs = config.arcs(); arcs.hasCurrent(); arcs.advance()) {
                Arc arc = arcs.getNode();
                if (nonTreeEdges.getBool(arc)) builder.deleteEdge(arc);
            }
        }

        // Stays false for the small-graph exit; it becomes the per-component result once
        // compaction is needed.
        boolean exit = false;

        // Hide nodes whose info kind is 1
        GraphDataMappings mappings = graph.getPositions();
        for (NodeIterator nodes = config.nodes(); nodes.hasCurrent(); nodes.advance()) {
            Node node = nodes.getFirst();
            if (mappings.getNodeInfo(node).getKind() == 1) {
                builder.removeNode(node);
            }
        }

        // getNodeCount is compared with getNodeLimit, so a graph at or below the limit needs no
        // splitting and the method reports false.
        if (config.getNodeCount() <= config.getNodeLimit()) {
            builder.reduceGraph();
            return exit;
        }

        exit = true;

        // comps receives a component index for each node; count is the number of components.
        IntMap comps = config.newIntMap();
        int count = GraphUtil.countComponents(config, comps);
        if (count == 1) {
            exit = shiftLeft(config);
        } else {
            Tracker trk = new Tracker(config, comps);
            trk.begin();
            // The loop also tests exit, so it stops at the first component that fails shiftLeft;
            // with three components and the second failing, the third is never checked and false
            // is returned.
            for (int index = 0; index < count && exit; index++) {
                trk.track(new Integer(index));
                exit = shiftLeft(config);
            }

            trk.end();
        }

        // The map is disposed before reduceGraph so it is released on the path that reaches this
        // point.
        config.disposeMap(comps);

        builder.reduceGraph();
        return exit;
    }

    /**
     * Checks whether the graph is a tree, also after applying removeArc to every edge.
     */
    private static boolean shiftLeft(Config config) {
        // A tree on n nodes has n - 1 edges, so a mismatch rejects the graph at once; with
        // getNodeLimitOf() at 5, exactly 4 edges are required.
        if (config.getEdgeCount() != config.getNodeLimitOf() - 1) return false;
        // An already valid tree is accepted without running either pass over the edges.
        if (Trees.isTree(config)) return true;

        // First pass over all edges
        for (ArcIterator arcs = config.arcs(); arcs.hasCurrent(); arcs.advance()) {
            Arc edge = arcs.getNode();
            config.removeArc(edge);
        }

        // The tree test runs between the two passes, so the returned value reflects the graph as
        // it stands after the first pass.
        boolean tree = Trees.isTree(config);

        // Second pass restores the edges
        for (ArcIterator arcs = config.arcs(); arcs.hasCurrent(); arcs.advance()) {
            Arc edge = arcs.getNode();
            config.removeArc(edge);
        }

        return tree;
    }

    /**
     * Rebuilds results and positions on each call. All splitting works on topology, a copy without
     * group nodes made with a factory for the true flag, so config itself is never handed to
     * relaxNode. Returns the list of Config pieces, also passed to the callback when enabled.
     */
    ArrayList collectLayouts(Config config) {
        results = new ArrayList();
        positions = graph.getPositions();

        Config topology = buildGraphCopy(config, config.nodes(), true);

        IntMap comps = topology.newIntMap();
        int count = GraphUtil.countComponents(topology, comps);
        if (count == 1) {
            relaxNode(topology);
        } else {
            Tracker trk = new Tracker(topology, comps);
            trk.begin();
            // Unlike compact, this loop visits every component regardless of earlier outcomes.
            for (int index = 0; index < count; index++) {
                trk.track(new Integer(index));
                relaxNode(topology);
            }
            trk.end();
        }

        topology.disposeMap(comps);
        if (graph.isCallbackEnabled()) graph.notifyResults(results);
        return results;
    }

    /**
     * Hides non-tree edges exactly as compact does and reports whether the rest is a tree.
     * relaxNode passes the result on as the direction flag that every pickSide helper uses.
     */
    private static boolean isFixed(Config config) {
        RouteBuilder builder = new RouteBuilder(config);

        // Hide non-tree edges
        boolean proceed = false;
        Attributes nonTreeEdges = config.getAttribute(TreeReductionStage.NON_TREE_EDGES_DPKEY);
        if (nonTreeEdges != null) {
            for (ArcIterator arcs = config.arcs(); arcs.hasCurrent(); arcs.advance()) {
                Arc arc = arcs.getNode();
                if (nonTreeEdges.getBool(arc)) builder.deleteEdge(arc);
            }
        }

        // Evaluated before reduceGraph so the tree test sees the graph with the non-tree edges
        // hidden.
        proceed = Trees.isTree(config);
        builder.reduceGraph();
        return proceed;
    }
    /**
     * Splits one component into subgraphs until none of it is left.
     */
    private void relaxNode(Config config) {
        boolean fixed = isFixed(config);
        Attributes nonTreeEdges = config.getAttribute(TreeReductionStage.NON_TREE_EDGES_DPKEY);

        if (nonTreeEdges != null) {
            applyEdgeShift(config, nonTreeEdges, fixed);
        }

        if (isLayoutTarget2()) {
            graph.flushGraph(config);
        }

        boolean acceptable = tryCompactComponent(config, fixed);
        // tryCompactComponent returns true either when the remaining component is accepted whole
        // into results or when its node count reaches zero.
        for (; !acceptable; acceptable = tryCompactComponent(config, fixed));

        if (nonTreeEdges != null) {
            // Runs once the component is fully split, scanning every piece gathered in results so
            // far.
            removeCrossingEdges();
        }
    }

    private void applyEdgeShift(Config config, Attributes nonTreeEdges, boolean forward) {
        ArcIterator distance = new NodeList(config.arcs()).listCursor();
        for (; distance.hasCurrent(); distance.advance()) {
            Arc arc = distance.getNode();
            if (nonTreeEdges.getBool(arc)) {
                Node root = graph.createNode(config, new NodeList(arc), arc.getTarget());
                Node walker = graph.createNode(config, new NodeList(arc), arc.getSource());
                NodeInfo rootInfo = this.positions.getNodeInfo(root);
                NodeInfo walkerInfo = this.positions.getNodeInfo(walker);
                graph.linkInfo(rootInfo, walkerInfo.getValue());
                graph.linkInfo(walkerInfo, rootInfo.getValue());

                EdgeInfo edgeInfo = this.positions.getEdgeInfo(arc);
                Arc label = this.positions.findEdge(edgeInfo.getLabel());

                graph.addEdge(config, arc.getSource(), root, label, forward);
                graph.addEdge(config, arc.getTarget(), walker, label, forward);
                config.removeEdge(arc);
            }
        }
    }

    /**
     * A non-zero layout degree enables group handling: flushing subgraphs, summing group insets
     * and running the Keys layout in finalizeLayout.
     */
    private boolean isLayoutTarget2() {
        return graph.getLayoutDegree() != 0;
    }

    /**
     * In every result subgraph, a kind-1 edge is dropped when its linked edge points back at it,
     * that is when the linked edge's source is this edge's target or its target is this edge's
     * source. Before removal, BoxBuilder.build is called on the edge's points.
     */
    private void removeCrossingEdges() {
        for (Iterator dup = results.iterator(); dup.hasNext();) {
            Config subgraph = (Config) dup.next();
            for (ArcIterator edges = subgraph.arcs(); edges.hasCurrent(); edges.advance()) {
                Arc edge = edges.getNode();
                EdgeInfo edgeInfo = positions.getEdgeInfo(edge);
                if (edgeInfo.getKind() == 1) {
                    Arc tree = edgeInfo.getEdge();
                    if (tree.getSource() == edge.getTarget() || tree.getTarget() == edge.getSource()) {
                        BoxBuilder.build(subgraph.getEdgePoints(edge));
                        subgraph.removeArc(edge);
                    }
                }
            }
        }

    }

    /**
     * Null acts as the identity, otherwise the smallest rectangle covering both; (0,0,10,10) and
     * (5,20,10,5) give x 0 to 15 and y 0 to 25, so (0,0,15,25).
     */
    private static Rect unionBounds(Rect r1, Rect r2) {
        if (r1 == null) return r2;
        if (r2 == null) return r1;

        double ax0 = Math.min(r1.getX(), r2.getX());
        double axn = Math.max(r1.getX() + r1.getWidth(), r2.getX() + r2.getWidth());
        double ay0 = Math.min(r1.getY(), r2.getY());
        double ayn = Math.max(r1.getY() + r1.getHeight(), r2.getY() + r2.getHeight());

        return new Rect(ax0, ay0, axn - ax0, ayn - ay0);
    }

    private static Bundle collectChain(Node root, boolean forward) {
        return collectChainFrom(root, null, forward);
    }

    /**
     * Uses levels as a last-in stack, so the traversal is depth-first. views starts with target,
     * and the search begins either at target's side list or at the given originated nodes, which
     * lets tryShiftGroup keep only some of a node's side nodes.
     */
    private static Bundle collectChainFrom(Node target, Bundle originated, boolean forward) {
        // Collect the target and everything reachable from the start nodes
        Bundle views = new Bundle(target);
        Bundle levels = originated == null ? new Bundle(pickSideList(target, forward)) : new Bundle(originated);

        for (; !levels.isEmpty();) {
            Node level = levels.pollLast();

            views.add(level);
            levels.appendAll(pickSideList(level, forward));
        }

        return views;
    }

    /**
     * Unlike unionBounds, disjoint rectangles are packed at r1's corner instead of spanning the
     * gap between them. r1 (0,0,100,40) and r2 (200,0,50,60) do not overlap horizontally, so the
     * result is (0,0,180,60). Rectangles that overlap horizontally but not otherwise are stacked
     * with heights summed plus GAP.
     */
    private static Rect joinBounds(Rect r1, Rect r2) {
        if (r1 == null) {
            return r2;
        }
        if (Rect.intersects(r1, r2)) {
            return unionBounds(r1, r2);
        }
        double width;
        double height;

        // True when the rectangles do not overlap horizontally.
        boolean vertical = r1.getX() + r1.getWidth() <= r2.getX() ||
                           r2.getX() + r2.getWidth() <= r1.getX();

        if (vertical) {
            width = r1.getWidth() + r2.getWidth() + GAP;
            height = Math.max(r1.getHeight(), r2.getHeight());
        } else {
            width = Math.max(r1.getWidth(), r2.getWidth());
            height = r1.getHeight() + r2.getHeight() + GAP;
        }

        return new Rect(r1.getX(), r1.getY(), width, height);
    }

    private static double area(Rect r) {
        return r.getWidth() * r.getHeight();
    }

    /*
     * Lists the nodes reachable from the root in the given direction.
     */
    private Bundle collectNodes(Config config, boolean acceptable) {
        RouteBuilder builder = new RouteBuilder(config);
        graph.prepareEdges(config, builder);

        Node first = Trees.findRoot(config);
        Bundle unrelated = new Bundle();
        unrelated.add(first);

        Bundle levels = new Bundle();

        for (; !unrelated.isEmpty();) {
            Node level = unrelated.pollLast();

            levels.append(level);
            unrelated.appendAll(pickSideList(level, acceptable));
        }

        builder.reduceGraph();
        return levels;
    }

    /**
     * Sums the insets of all enclosing groups, skipping the ones in set.
     */
    private DoubleInsets measureSpacingOf(Node node, GroupingTree dup, Set set) {
        double insetLeft = 0d;
        double insetRight = 0d;

        double insetTop = 0d;
        double insetBottom = 0d;

        if (isLayoutTarget2()) for (Node origin = dup.getParent(node);; origin = dup.getParent(origin)) {
            if (origin == null) {
                break;
            }

            Object src = positions.getData(origin);
            Node offset = positions.getNodeFor(src) == null ? positions.getNodeInfo(origin).getNode() : positions.getNodeFor(src);
            if (set == null || !set.contains(offset)) {
                DoubleInsets insets = graph.getInsets(positions.getData(offset));
                insetTop += insets.top;
                insetBottom += insets.bottom;
                insetLeft += insets.left;
                insetRight += insets.right;
            }
        }

        return new DoubleInsets(insetTop, insetLeft, insetBottom, insetRight);
    }

    /**
     * Resolves ancestor groups to nodes the same way as measureSpacingOf. Passing the result as
     * its set excludes groups that also enclose the neighbour, so only groups around the node
     * alone add insets.
     */
    private Set collectNeighbours(Node neighboor, GroupingTree dup) {
        HashSet levels = new HashSet();

        if (neighboor != null && isLayoutTarget2()) for (Node mask = dup.getParent(neighboor);; mask = dup.getParent(mask)) {
            if (mask == null) break;
            Object value = positions.getData(mask);
            levels.add(positions.getNodeFor(value) == null ? positions.getNodeInfo(mask).getNode() : positions.getNodeFor(value));
        }

        return levels;
    }

    /**
     * Grows the rectangle outward on all sides; (10,10,50,20) with left 5, right 5, top 2 and
     * bottom 3 becomes (5,8,60,25).
     */
    private static Rect expandBoundsBy(Rect r, DoubleInsets insets) {
        return new Rect(r.getX() - insets.left, r.getY() - insets.top, r.getWidth() + insets.left + insets.right, r.getHeight() + insets.top + insets.bottom);
    }

    /**
     * Only sizes are compared, never positions, and a size equal to the bounds still fits.
     */
    private boolean fitsWithin(Rect r) {
        Bounds bounds = graph.getBounds();
        return r.getWidth() <= bounds.getWidth() && r.getHeight() <= bounds.getHeight();
    }

    /**
     * The direction helpers pair up: for true the side list and count use the node cursor and
     * outDegree, while the side edge and neighbour use in-edges. For false both sides are
     * mirrored. hasSideEdge therefore tests the opposite count, inDegree for true, and
     * pickSideNeighbour returns null when that count is zero.
     */
    private static NodeIterator pickSideList(Node node, boolean acceptable) {
        return acceptable ? node.newNodeCursor() : node.newWalkCursor();
    }

    private static int pickSideCount(Node node, boolean acceptable) {
        return acceptable ? node.outDegree() : node.inDegree();
    }

    private static boolean hasSideEdge(Node node, boolean acceptable) {
        return pickSideCount(node, !acceptable) > 0;
    }

    private static Arc pickSideEdge(Node node, boolean acceptable) {
        return acceptable ? node.firstInEdge() : node.firstOutEdge();
    }

    private static Node pickSideNeighbour(Node node, boolean acceptable) {
        return acceptable ? (Node) (node.inDegree() <= 0 ? null : node.firstInEdge().getSource()) : (Node) (node.outDegree() <= 0 ? null : node.firstOutEdge().getTarget());
    }

    /**
     * Moves one part of the graph into a new subgraph; returns true when nothing is left.
     */
    private boolean tryCompactComponent(Config config, boolean acceptable) {

        // Reset constraints data
        graph.resetConstraints(config);

        if (graph.isSatisfied(config) || config.getNodeCount() == 1) {
            results.add(config);
            return true;
        }

        // pivots is filled in the order of this list, and a node is skipped whenever one of its
        // side nodes has no rectangle yet.
        Bundle levels = collectNodes(config, acceptable);

        boolean repeat = false;

        // Nodes whose bounds do not fit
        Bundle empty = new Bundle();
        IntMap pivots = IntMaps.newMap();
        Node min = null;

        GroupingTree dup = new GroupingTree(config);

        for (NodeIterator nodes = levels.newCursor(); nodes.hasCurrent(); nodes.advance()) {
            Node level = nodes.getFirst();

            // Skip group nodes
            if (dup.isGroupNode(level)) {
                continue;
            }

            Rect param = LayoutTools.nodeSpacing(config, level);

            // Join the bounds of the children; give up when one has none
            for (NodeIterator shifts = pickSideList(level, acceptable); shifts.hasCurrent(); shifts.advance()) {
                Rect r = (Rect) pivots.get(shifts.getFirst());

                if (r == null) {
                    param = null;
                    break;
                }
                param = unionBounds(param, r);
            }

            if (param == null) continue;

            DoubleInsets insets = measureSpacingOf(level, dup, null);

            // Fit is tested with all group insets, while the stored rectangle below may leave out
            // groups shared with the neighbour.
            if (!fitsWithin(expandBoundsBy(param, insets))) {
                empty.add(level);
                // A null entry marks the node as too large, so any node whose side list includes
                // it is also skipped.
                pivots.set(level, null);
                continue;
            }

            Set params = collectNeighbours(pickSideNeighbour(level, acceptable), dup);
            Rect r = expandBoundsBy(param, params.isEmpty() ? insets : measureSpacingOf(level, dup, params));
            pivots.set(level, r);
            // The first node given a rectangle becomes the initial candidate even when it has no
            // side nodes; pivots.get(min) is always set once min is.
            if (min == null) {
                min = level;
                continue;
            }

            // Keep the inner node with the largest area
            if (pickSideCount(level, acceptable) > 0 && area((Rect) pivots.get(min)) < area(r)) {
                min = level;
            }
        }

        // With a side limit of 0 merging is tried first and shifting only if nothing merged. With
        // any other limit merging is skipped and tryShiftNodes always runs, since repeat is still
        // false.
        if (graph.getSideLimit() == 0) {
            repeat = tryMergeGroups(config, empty, pivots, acceptable);
        }

        if (!repeat || graph.getSideLimit() > 0) {
            repeat = tryShiftNodes(config, empty, pivots, acceptable);
        }

        if (!repeat && min != null) {
            Bundle origins = collectChain(min, acceptable);

            // A node without children is replaced by its neighbour
            boolean moved = false;
            // A candidate with no side nodes but an opposite edge is swapped for its neighbour,
            // which joins the moved set.
            if (pickSideCount(min, acceptable) == 0 && hasSideEdge(min, acceptable)) {
                min = pickSideNeighbour(min, acceptable);
                origins.add(min);
                moved = true;
            }

            boolean leaf = !hasSideEdge(min, acceptable) && pickSideCount(min, acceptable) == 1;
            boolean flag = graph.isCompact() && !leaf;

            // One chain step is already spent by the swap above, so with a side limit of 3 a moved
            // candidate walks only 2 further neighbours.
            int space = moved ? graph.getSideLimit() - 1 : graph.getSideLimit();
            Bundle mask = walkChain(min, space, acceptable);

            // Build subgraph
            Config subgraph = buildGraph(config, origins, mask, false);

            Node origin = Trees.findRoot(subgraph);
            Node mover = origin;
            NodeIterator walk = mask.newCursor();
            for (; walk.hasCurrent(); walk.advance()) {
                graph.linkNodes(mover, walk.getFirst());
                // Each subgraph node on the copied chain is linked to the matching original mask
                // node, stepping through the first side node each time.
                mover = pickSideList(mover, acceptable).getFirst();
            }
            boolean adjust = !mask.isEmpty();

            Node origins2 = null;
            if (flag) {
                // With at most two moved nodes, min's info is carried to the chain end when its
                // kind is 0, and a clone of min is attached inside the subgraph. Otherwise a clone
                // of the chain end is added to config and connected to min.
                if (origins.size() <= 2) {
                    NodeInfo info = positions.getNodeInfo(min);
                    if (info.getKind() == 0) {
                        graph.setInfo(mover, info);
                        graph.linkNodes(min, mover);
                    }

                    addEdge(subgraph, graph.cloneNode(subgraph, min), mover, min, acceptable);
                    adjust = true;
                } else {
                    graph.linkNodes(mover, min);

                    origins2 = graph.cloneNode(config, mover);
                    addEdge(config, origins2, min, mover, acceptable);
                }
            } else if (!leaf) {
                graph.linkNodes(mover, min);
            }

            if (isLayoutTarget2()) {
                graph.flushGraph(subgraph);
            }

            if (adjust) {
                graph.resetConstraints(subgraph);

                // Drop chain nodes until the subgraph fits
                mover = origin;

                // Below 20 nodes only the constraints are reset after each removal; larger
                // subgraphs are re-laid out by finalizeLayout instead.
                boolean small = subgraph.getNodeLimit() < 20;

                // Drops at most mask.size() chain nodes, always from the current root end,
                // stopping as soon as the subgraph is satisfied.
                for (int var = 0; var < mask.size(); ++var) {
                    if (graph.isSatisfied(subgraph)) {
                        break;
                    }

                    // The next node is taken before mover is removed so the walk can continue from
                    // it.
                    Node src = pickSideList(mover, acceptable).getFirst();
                    subgraph.removeNode(mover);
                    if (small) {
                        graph.resetConstraints(subgraph);
                    } else {
                        finalizeLayout(subgraph);
                    }

                    mover = src;
                }

                boolean resolved = graph.isSatisfied(subgraph);
                // If the chain could not be trimmed enough, the piece is rebuilt from the moved
                // nodes alone. Any clone added to config is replaced by one connected to the new
                // root.
                if (!resolved && (!flag || origins2 != null)) {
                    // Fall back to the chain without the extra nodes
                    subgraph = buildGraphFrom(config, origins, false);
                    if (origins2 != null) {
                        config.removeNode(origins2);
                        Node child = Trees.findRoot(subgraph);
                        graph.linkNodes(child, min);

                        addEdge(config, graph.cloneNode(config, child), min, child, acceptable);
                    }

                    graph.flushGraph(subgraph);
                    finalizeLayout(subgraph);
                }

            } else {
                finalizeLayout(subgraph);
            }

            results.add(subgraph);
            graph.registerLayout(subgraph);

            // Remove the moved nodes from the original
            for (NodeIterator linkables = origins.newCursor(); linkables.hasCurrent(); linkables.advance()) {
                Node linkable = linkables.getFirst();
                // Unless the group is a leaf, min stays in config as the point the remaining graph
                // keeps for the moved piece.
                if (leaf || linkable != min) config.removeNode(linkable);
            }
        }

        graph.finish(config);
        dup.close();
        // Returns true only when every node has been moved out; other rounds return false so
        // relaxNode calls again.
        return config.getNodeCount() == 0;
    }

    private void finalizeLayout(Config config) {
        if (isLayoutTarget2()) new Keys(Keys.DEFAULT_KEYS).doLayout(config);
    }

    /**
     * Orders the side nodes with a ForceBase comparator built on the pivots map, so tryShiftNodes
     * and tryMergeGroups consider them in that order.
     */
    private static NodeIterator sortedNeighbours(Node root, Attributes working, boolean acceptable) {
        Bundle levels = new Bundle(pickSideList(root, acceptable));
        levels.sort(new ForceBase(working));
        return levels.newCursor();
    }

    /*
     * Tries to move groups of neighbours of the given nodes into subgraphs.
     */
    private boolean tryShiftNodes(Config config, Bundle levels, IntMap pivots, boolean acceptable) {
        boolean satisfied = false;

        GroupingTree dup = new GroupingTree(config);

        for (NodeIterator nodes = levels.newCursor(); nodes.hasCurrent(); nodes.advance()) {
            Node src = nodes.getFirst();
            DoubleInsets insets = measureSpacingOf(src, dup, null);

            // Collect the neighbours whose joined bounds still fit
            Rect param = null;
            Bundle origins = new Bundle();
            for (NodeIterator necks = sortedNeighbours(src, pivots, acceptable); necks.hasCurrent(); necks.advance()) {
                Node pos = necks.getFirst();

                Rect joined = joinBounds(param, (Rect) pivots.get(pos));
                boolean full = fitsWithin(expandBoundsBy(joined, insets));
                if (full) {
                    origins.add(pos);
                    param = joined;
                }
            }

            if (!origins.isEmpty() && !satisfied) {
                satisfied = tryShiftGroup(config, src, origins, acceptable);
                origins.clear();
            }
        }

        dup.close();
        return satisfied;
    }

    /**
     * Moves src's selected side nodes, everything reachable from them and up to side-limit
     * neighbours into one subgraph. It is rejected when the group is src alone, or when compacting
     * a non-leaf with only one chosen node. Chain nodes are trimmed from the root end until the
     * subgraph is satisfied. On failure config is left unchanged and false is returned.
     */
    private boolean tryShiftGroup(Config config, Node src, Bundle levels, boolean acceptable) {

        boolean leaf = pickSideCount(src, acceptable) == 1;
        leaf = !hasSideEdge(src, acceptable) && leaf;
        boolean satisfied = false;

        boolean flag = graph.isCompact();
        flag = flag && !leaf;

        Bundle origins = collectChainFrom(src, levels, acceptable);

        // The condition parses as (flag && size == 2) || size < 2.
        if (flag && origins.size() == 2 || origins.size() < 2) return false;

        Bundle mask = walkChain(src, graph.getSideLimit(), acceptable);

        Config subgraph = buildGraph(config, origins, mask, false);

        // Link the chain nodes
        Node origin = Trees.findRoot(subgraph);
        Node mover = origin;
        for (NodeIterator walk = mask.newCursor(); walk.hasCurrent(); walk.advance()) {
            graph.linkNodes(mover, walk.getFirst());
            mover = pickSideList(mover, acceptable).getFirst();
        }

        if (!leaf) {
            graph.linkNodes(mover, src);
        }

        if (isLayoutTarget2()) {
            graph.flushGraph(subgraph);
        }

        // Drop chain nodes until the subgraph fits
        graph.resetConstraints(subgraph);
        for (int var = 0; var < mask.size(); ++var) {
            if (graph.isSatisfied(subgraph)) {
                break;
            }
            // The next chain node is read before the root is removed, and the constraints are
            // reset after every removal.
            Node child = pickSideList(origin, acceptable).getFirst();
            subgraph.removeNode(origin);
            graph.resetConstraints(subgraph);
            origin = child;
        }

        if (!graph.isSatisfied(subgraph)) return false;

        results.add(subgraph);
        graph.registerLayout(subgraph);
        satisfied = true;

        // Remove the moved nodes from the original
        for (NodeIterator remove = origins.newCursor(); remove.hasCurrent(); remove.advance()) {
            Node removable = remove.getFirst();
            if (leaf || removable != src) config.removeNode(removable);
        }

        // In compact mode a non-leaf group leaves behind a clone of the chain end, centred on src
        // and connected to it.
        if (graph.isCompact() && !leaf) {
            Node joint = graph.cloneNode(config, mover);
            config.setNodeCenter(joint, config.getCenter(src));

            addEdge(config, joint, src, mover, acceptable);
        }

        return satisfied;
    }

    /**
     * Connects the nodes through the owning graph. When the flag is false and the new arc does not
     * start at src, removeArc is called on it before it is returned.
     */
    private Arc addEdge(Config config, Node src, Node dst, Node offset, boolean acceptable) {
        Arc arc = graph.connectWith(config, src, dst, offset);
        if (!acceptable && arc.getSource() != src) {
            config.removeArc(arc);
        }
        return arc;
    }

    /**
     * For each oversized node, the chain under its first sorted side node moves into a subgraph
     * headed by a node standing for that node's neighbour. The move is kept only if the subgraph
     * is satisfied. Then config gets a node standing for the chain head, linked to the neighbour,
     * with infos cross-linked to the subgraph's owner node.
     */
    private boolean tryMergeGroups(Config config, Bundle levels, IntMap pivots, boolean acceptable) {
        boolean satisfied = false;

        GroupingTree dup = new GroupingTree(config);
        for (NodeIterator shifts = levels.newCursor(); shifts.hasCurrent(); shifts.advance()) {
            Node head = shifts.getFirst();
            Node min = sortedNeighbours(head, pivots, acceptable).getFirst();

            // Make chain subgraph
            Bundle origins = min == null ? null : collectChain(min, acceptable);
            // A chain of one node is left in place; min is null when the head has no side nodes.
            if (min != null && origins.size() > 1) {
                // Build chain Subgraph
                Config subgraph = buildGraphFrom(config, origins, false);
                Node origin = Trees.findRoot(subgraph);
                Arc arc = pickSideEdge(min, acceptable);
                EdgeInfo info = positions.getEdgeInfo(arc);
                Arc label = positions.findEdge(info.getLabel());

                Node owner = pickSideNeighbour(min, acceptable);

                // Create owning node for chain subgraph
                Node dup2 = graph.createNode(subgraph, new NodeList(arc), owner);
                graph.addEdge(subgraph, dup2, origin, label, acceptable);

                if (isLayoutTarget2()) {
                    graph.flushGraph(subgraph);
                }

                graph.resetConstraints(subgraph);
                if (graph.isSatisfied(subgraph)) {
                    results.add(subgraph);
                    graph.registerLayout(subgraph);
                    satisfied = true;

                    Node joint = graph.createNode(config, new NodeList(arc), min);
                    graph.addEdge(config, joint, owner, label, !acceptable);

                    NodeInfo jointInfo = positions.getNodeInfo(joint);
                    NodeInfo dupInfo = positions.getNodeInfo(dup2);
                    graph.linkInfo(dupInfo, jointInfo.getValue());
                    graph.linkInfo(jointInfo, dupInfo.getValue());

                    // Remove the chain from the original
                    for (NodeIterator linkables = origins.newCursor(); linkables.hasCurrent(); linkables.advance()) {
                        Node linkable = linkables.getFirst();

                        config.removeNode(linkable);
                    }
                }
            }
        }

        dup.close();
        return satisfied;
    }

    /**
     * Follows pickSideNeighbour for at most limit steps while an edge exists, excluding head
     * itself; with limit 2, a parent P and a grandparent G it yields [P, G]. A limit of 0 or less
     * yields an empty bundle.
     */
    private static Bundle walkChain(Node head, int limit, boolean acceptable) {
        Bundle bundle = new Bundle();

        Node mover = head;
        for (int i = 0; i < limit && hasSideEdge(mover, acceptable); ++i) {
            mover = pickSideNeighbour(mover, acceptable);
            bundle.append(mover);
        }

        return bundle;
    }

    /**
     * Copies levels first and then appendTo, so both bundles end up in one node set for
     * buildGraphFrom.
     */
    private Config buildGraph(Config config, Bundle levels, Bundle appendTo, boolean acceptable) {
        Bundle bundle = new Bundle(levels);
        bundle.addAll(appendTo);
        return buildGraphFrom(config, bundle, acceptable);
    }

    private Config buildGraphFrom(Config config, Bundle levels, boolean acceptable) {
        return buildGraphCopy(config, levels.newCursor(), acceptable);
    }

    /**
     * Creates a subgraph from the given nodes, leaving out group nodes.
     */
    private Config buildGraphCopy(Config config, NodeIterator regions, boolean acceptable) {
        // Group nodes are filtered out before copying, and the factory for the copy is chosen by
        // the flag, which is true only for the copy made in collectLayouts.
        return (Config) new GraphCopier(graph.createFactory(acceptable)).copy(config, filterMovable(config, regions).newCursor());
    }

    private Bundle filterMovable(Config config, NodeIterator movables) {
        GroupingTree dup = new GroupingTree(config);
        Bundle bundle = new Bundle();
        for (; movables.hasCurrent(); movables.advance()) {
            Node movable = movables.getFirst();
            if (!dup.isGroupNode(movable)) {
                bundle.add(movable);
            }
        }

        dup.close();
        return bundle;
    }

    /**
     * Package-level access to the same width-times-height area used when choosing the largest
     * candidate.
     */
    static double areaOf(Rect r) {
        return area(r);
    }

}
