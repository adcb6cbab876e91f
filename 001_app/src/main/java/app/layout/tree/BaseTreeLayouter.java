package app.layout.tree;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.config.IntMaps;
import app.graph.Arc;
import app.graph.Attributes;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.geom.DoubleRect;
import app.geom.Rect;
import app.layout2.CoreLayouter;
import app.layout2.GraphSource;
import app.layout2.LayoutGraph;
import app.layout2.LayoutKeys;

/**
 * The generic tree layouter: each subtree is placed by the layout strategy registered for its
 * root, bottom up.
 * <ol>
 * <li>Each node's strategy ({@link #DATA_MAP_KEY}, else the default strategy) may bring a child
 * placer, a stage that changes the graph around the node before the layout (dummy nodes that
 * bundle arcs, say) and restores it afterwards.</li>
 * <li>The out-arcs of each node are sorted by its comparator ({@link #COMPARATOR_KEY}, else the
 * default comparator, else they keep their order).</li>
 * <li>Each strategy tells from which side each child's subtree will be reached
 * ({@link LayoutStrategy#prepareNode}); the port assignment of each node ({@link #PORT_KEY}, else
 * the default one) sets the ends of its arcs on its box.</li>
 * <li>From the leaves up, each strategy places the subtrees of a node's children around it and
 * returns the placement of the node's subtree ({@link LayoutStrategy#computePlacement}), given the
 * placements of the node alone and of the children's subtrees.</li>
 * <li>The trees of a forest stand side by side, from left to right.</li>
 * </ol>
 * The graph must be a forest (every node has at most one in-arc and there is no cycle), unless
 * several parents are allowed ({@link #setMultiParentAllowed}); use a {@link TreeReductionStage}
 * for other graphs.
 */
public class BaseTreeLayouter implements CoreLayouter {
    /**
     * Key of the node flags that mark the root of a tree.
     */
    public static final Object ROOT_KEY = "app.layout.tree.BaseTreeLayouter.ROOT_KEY";
    /** node attribute: the node's {@link LayoutStrategy} */
    public static final Object DATA_MAP_KEY = "app.layout.tree.BaseTreeLayouter.DATA_MAP_KEY";
    /** node attribute: the node's port assignment, an {@link ItemAction} that sets its arcs' ends */
    public static final Object PORT_KEY = "app.layout.tree.BaseTreeLayouter.PORT_KEY";
    /** node attribute: the {@link Comparator} of the node's out-arcs */
    public static final Object COMPARATOR_KEY = "app.layout.tree.BaseTreeLayouter.COMPARATOR_KEY";
    /** graph attribute: the labels of the nodes, for layouts that place them */
    public static final Object LABEL_MAPPER_KEY = "app.layout.tree.BaseTreeLayouter.LABEL_MAPPER_KEY";
    /** node attribute: the {@link RoutingSettings} of the group a node represents (multi-parent layouts) */
    public static final Object SUBTREE_DATA = "app.layout.tree.BaseTreeLayouter.SUBTREE_DATA";
    /** node attribute: a category; only nodes of the same category stand for each other in a tree reduction */
    public static final Object GROUP_CATEGORY = "app.layout.tree.BaseTreeLayouter.GROUP_CATEGORY";

    private LayoutStrategy strategy = new SubtreeNodePlacer();
    private ItemAction portAssignment = new EdgeLabelPlacer(EdgeLabelPlacer.position_center, EdgeLabelPlacer.mode_centered);
    private Comparator comparator;
    private double treeDistance = 20;
    private boolean multiParentAllowed;
    private boolean routeLabels = true;
    // the layouter works in one frame: the root on top, labels beside their nodes, centered on them
    private byte orientation = 0;
    private byte alignment = 0;
    private byte placement = NodePlacement.EAST;

    // the state of a running layout
    protected LayoutGraph layoutGraph;
    private IntMap placers;
    private IntMap comparators;
    private IntMap nodeShapes;
    private IntMap subtreeShapes;
    private IntMap portConstraints;

    /**
     * The strategy of the nodes without one of their own.
     */
    public LayoutStrategy getDefaultPlacer() {
        return strategy;
    }

    public void setStrategy(LayoutStrategy strategy) {
        if (strategy == null)
            throw new IllegalArgumentException("strategy must not be null");
        this.strategy = strategy;
    }

    public ItemAction getDefaultPortAssignment() {
        return portAssignment;
    }

    public void setDefaultPortAssignment(ItemAction portAssignment) {
        this.portAssignment = portAssignment;
    }

    public Comparator getDefaultComparator() {
        return comparator;
    }

    /**
     * The order of the out-arcs of the nodes without a comparator of their own; null keeps their
     * order.
     */
    public void setDefaultComparator(Comparator comparator) {
        this.comparator = comparator;
    }

    public double getTreeDistance() {
        return treeDistance;
    }

    /**
     * The distance between the trees of a forest.
     */
    public void setTreeDistance(double treeDistance) {
        this.treeDistance = treeDistance;
    }

    public boolean isMultiParentAllowed() {
        return multiParentAllowed;
    }

    /**
     * Whether a node may have several parents: the parents of such a node then stand side by side
     * as one group, represented in the tree by the source of the node's first in-arc.
     */
    public void setMultiParentAllowed(boolean multiParentAllowed) {
        this.multiParentAllowed = multiParentAllowed;
    }

    /**
     * The source port constraints of the running layout (arc to PortConstraint): child placers
     * give the arcs they create theirs here.
     */
    public IntMap getPortConstraintMap() {
        return portConstraints;
    }

    /**
     * The strategy of the node in the running layout.
     */
    public LayoutStrategy getStrategy(Node node) {
        Object s = placers == null ? null : placers.get(node);
        return s instanceof LayoutStrategy ? (LayoutStrategy) s : strategy;
    }

    /**
     * Gives the node of the running layout a strategy (null keeps the one it has) and the order of
     * its out-arcs (null: the default comparator).
     */
    public void put(Node node, LayoutStrategy strategy, Comparator comparator) {
        if (strategy != null)
            placers.set(node, strategy);
        comparators.set(node, comparator);
    }

    /**
     * The placement of the node alone, once the layout has reached it.
     */
    public NodePlacement getNodeShape(Node node) {
        return nodeShapes == null ? null : (NodePlacement) nodeShapes.get(node);
    }

    /**
     * The placement of the node's subtree, once the layout has placed it.
     */
    public NodePlacement getSubtreeShape(Node node) {
        return subtreeShapes == null ? null : (NodePlacement) subtreeShapes.get(node);
    }

    /**
     * The placement of the node alone, before its strategy places the subtree.
     */
    protected NodePlacement createNodeShape(Node node) {
        return createNodeUnrouted(node);
    }

    /**
     * The placement of the node alone as it stands; while labels are routed (the default) it takes
     * in the boxes of the node's labels, so that other subtrees keep clear of them.
     */
    protected NodePlacement createNodeUnrouted(Node node) {
        NodePlacement placement = new NodePlacement(layoutGraph, node);
        if (routeLabels) {
            GraphSource[] labels = layoutGraph.getChildNodes(node);
            for (int i = 0; i < labels.length; i++)
                if (labels[i].getLabelModel() != null) {
                    Rect box = labels[i].getLabelBounds();
                    placement.addBounds(box.getX(), box.getY(), box.getWidth(), box.getHeight());
                }
        }
        return placement;
    }

    /**
     * Whether {@link #createNodeUnrouted} takes the node's labels in.
     */
    protected void setRouteLabels(boolean routeLabels) {
        this.routeLabels = routeLabels;
    }

    /**
     * The direction of the layout, in the codes of the orientation stage: 0, the root on top.
     */
    public byte getOrientation() {
        return orientation;
    }

    /**
     * Whether the layout runs vertically (its orientation top to bottom or bottom to top, as the
     * orientation stage reads it); otherwise it runs horizontally.
     */
    public boolean isVerticalLayout() {
        return orientation == 0 || orientation == 2;
    }

    public boolean isHorizontalLayout() {
        return !isVerticalLayout();
    }

    /**
     * The layouter whose placements a partition's bounds calculator reads.
     */
    static BaseTreeLayouter layoutOf(BaseTreeLayouter layouter) {
        return layouter;
    }

    /**
     * Whether the node's strategy is flipped: a {@link LeftRightPlacer} that puts all children on one side.
     */
    boolean isNodeFlipped(Node node) {
        LayoutStrategy s = getStrategy(node);
        return s instanceof LeftRightPlacer && ((LeftRightPlacer) s).isFlipped();
    }

    /**
     * Where labels placed beside their node stand along its side: 0 centered on it.
     */
    public byte getAlignment() {
        return alignment;
    }

    /**
     * The side of their node that placed labels stand on: {@link NodePlacement#EAST}.
     */
    public byte getPlacement() {
        return placement;
    }

    public boolean canLayout(LayoutGraph graph) {
        return multiParentAllowed || isForest(graph);
    }

    /**
     * Whether every node has at most one in-arc and no cycle runs through the arcs.
     */
    public static boolean isForest(LayoutGraph graph) {
        int reached = 0;
        List pending = new ArrayList();
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next()) {
            if (it.getFirst().getInDegree() > 1)
                return false;
            if (it.getFirst().getInDegree() == 0)
                pending.add(it.getFirst());
        }
        for (int i = 0; i < pending.size(); i++, reached++)
            for (Arc a = ((Node) pending.get(i)).getFirstOut(); a != null; a = a.nextOut())
                pending.add(a.getTarget());
        return reached == graph.nodeCount();
    }

    public void doLayout(LayoutGraph graph) {
        if (graph.isEmpty())
            return;
        TreeLayout multiParents = multiParentAllowed ? new TreeLayout(graph) : null;
        if (!isForest(graph)) {
            if (multiParents != null)
                multiParents.reset(graph);
            throw new IllegalArgumentException("The graph is not a forest.");
        }
        layoutGraph = graph;
        Attributes givenPlacers = graph.getAttribute(DATA_MAP_KEY);
        Attributes givenPorts = graph.getAttribute(PORT_KEY);
        Attributes givenComparators = graph.getAttribute(COMPARATOR_KEY);
        Attributes givenConstraints = graph.getAttribute(LayoutKeys.SOURCE_PORT_CONSTRAINT_KEY);
        placers = IntMaps.newMap();
        IntMap ports = IntMaps.newMap();
        comparators = IntMaps.newMap();
        portConstraints = IntMaps.newMap();
        nodeShapes = IntMaps.newMap();
        subtreeShapes = IntMaps.newMap();
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next()) {
            Node n = it.getFirst();
            if (givenPlacers != null && givenPlacers.get(n) != null)
                placers.set(n, givenPlacers.get(n));
            if (givenPorts != null && givenPorts.get(n) != null)
                ports.set(n, givenPorts.get(n));
            if (givenComparators != null && givenComparators.get(n) != null)
                comparators.set(n, givenComparators.get(n));
            for (Arc a = n.getFirstOut(); a != null; a = a.nextOut())
                if (givenConstraints != null && givenConstraints.get(a) != null)
                    portConstraints.set(a, givenConstraints.get(a));
        }
        graph.setAttribute(DATA_MAP_KEY, placers);
        graph.setAttribute(LayoutKeys.SOURCE_PORT_CONSTRAINT_KEY, portConstraints);
        List stages = new ArrayList();
        try {
            // the representatives of parent groups take the room of their whole group
            if (multiParents != null)
                for (java.util.Iterator it = TreeLayout.getGroupMap(multiParents).keySet().iterator(); it.hasNext(); ) {
                    Node representative = (Node) it.next();
                    placers.set(representative, multiParents.wrapLayout(getStrategy(representative)));
                }
            // the child placers change the graph around their nodes, from the roots down
            List order = topDown(graph);
            for (int i = 0; i < order.size(); i++) {
                Node n = (Node) order.get(i);
                LayoutStage stage = getStrategy(n).createChildPlacer(this, graph, n);
                if (stage != null) {
                    stage.routeEdges(placers, ports, comparators);
                    stages.add(stage);
                }
            }
            order = topDown(graph);
            IntMap connectors = IntMaps.newMap();
            for (int i = 0; i < order.size(); i++) {
                Node n = (Node) order.get(i);
                Comparator c = comparators.get(n) instanceof Comparator ? (Comparator) comparators.get(n) : comparator;
                if (c != null && n.getOutDegree() > 1)
                    n.sortOut(c);
                if (n.getOutDegree() > 0)
                    getStrategy(n).prepareNode(n, connectors);
            }
            for (int i = 0; i < order.size(); i++) {
                Node n = (Node) order.get(i);
                ItemAction p = ports.get(n) instanceof ItemAction ? (ItemAction) ports.get(n) : portAssignment;
                p.apply(graph, n);
            }
            // from the leaves up
            List roots = new ArrayList();
            IntMap starts = IntMaps.newMap();
            for (int i = order.size() - 1; i >= 0; i--) {
                Node n = (Node) order.get(i);
                starts.set(n, new double[] {graph.getNodeX(n), graph.getNodeY(n)});
                nodeShapes.set(n, createNodeShape(n));
                byte side = n.getInDegree() == 0 ? NodePlacement.NONE
                    : connectors.get(n) == null ? NodePlacement.NORTH : (byte) connectors.getInt(n);
                NodePlacement placement = getStrategy(n).computePlacement(nodeShapes, subtreeShapes, graph, n, side);
                subtreeShapes.set(n, placement);
                if (n.getInDegree() == 0)
                    roots.add(0, placement);
            }
            // the trees side by side
            double x = 0, top = 0;
            for (int i = 0; i < roots.size(); i++) {
                NodePlacement p = (NodePlacement) roots.get(i);
                if (i == 0)
                    top = p.getMinY();
                else
                    p.move(x - p.getMinX(), top - p.getMinY());
                x = p.getMaxX() + treeDistance;
            }
            // the labels keep their place beside their nodes
            for (int i = 0; i < order.size(); i++) {
                Node n = (Node) order.get(i);
                double[] start = (double[]) starts.get(n);
                GraphSource[] labels = graph.getChildNodes(n);
                for (int k = 0; k < labels.length; k++)
                    if (labels[k].getLabelModel() != null) {
                        DoubleRect box = new DoubleRect(labels[k].getLabelModel());
                        box.moveBy(graph.getNodeX(n) - start[0], graph.getNodeY(n) - start[1]);
                        labels[k].setLabelModel(box);
                    }
            }
        } finally {
            for (int i = stages.size() - 1; i >= 0; i--)
                ((LayoutStage) stages.get(i)).finish();
            if (multiParents != null)
                multiParents.reset(graph);
            restore(graph, DATA_MAP_KEY, givenPlacers);
            restore(graph, LayoutKeys.SOURCE_PORT_CONSTRAINT_KEY, givenConstraints);
            layoutGraph = null;
            placers = null;
            comparators = null;
            nodeShapes = null;
            subtreeShapes = null;
            portConstraints = null;
        }
    }

    private static void restore(LayoutGraph graph, Object key, Attributes value) {
        if (value == null)
            graph.removeAttribute(key);
        else
            graph.setAttribute(key, value);
    }

    /**
     * The nodes, roots first (in the order of the graph), each before its children.
     */
    static List topDown(LayoutGraph graph) {
        List order = new ArrayList();
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next())
            if (it.getFirst().getInDegree() == 0)
                order.add(it.getFirst());
        for (int i = 0; i < order.size(); i++)
            for (Arc a = ((Node) order.get(i)).getFirstOut(); a != null; a = a.nextOut())
                order.add(a.getTarget());
        return order;
    }
}
