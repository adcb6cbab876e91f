package layout.ports.placement;

import app.geom.Bounds;
import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Node;
import app.layout2.EventPoint;
import app.layout2.LayoutGraph;
import app.layout2.LayoutKeys;
import app.layout2.Phase;
import app.layout2.SweepItem;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The label data of a layered layout: the label layouts ({@link NodeLayout}) of the edge ends at
 * each node.
 */
class LabelMath {
    private static final Map<LayoutGraph, LabelMath> BY_GRAPH = new WeakHashMap<>();

    private final Map nodeLayouts = new HashMap();

    /**
     * The label data of the graph: one for each graph, made on first use, so that the stages of
     * a layout see the label layouts registered by the others.
     */
    static synchronized LabelMath forGraph(LayoutGraph graph) {
        return BY_GRAPH.computeIfAbsent(graph, g -> new LabelMath());
    }

    /**
     * The label layouts registered at each node (a list of {@link NodeLayout}), null for a node
     * without any.
     */
    Attributes getAttributes() {
        return new Attributes() {
            public Object get(Object node) {
                return nodeLayouts.get(node);
            }

            public int getInt(Object node) {
                return nodeLayouts.get(node) == null ? 0 : ((ArrayList) nodeLayouts.get(node)).size();
            }

            public double getDouble(Object node) {
                return getInt(node);
            }

            public boolean getBool(Object node) {
                return nodeLayouts.get(node) != null;
            }
        };
    }

    /**
     * The room kept between two nodes in a layer that both carry edge labels and stand for no
     * node of the graph: none beyond the labels' own extents, as nothing sets another.
     */
    double getSpacing() {
        return 0.0;
    }

    /**
     * The phase that gives the edge labels of the graph the placement their edge's direction
     * asks for.
     */
    static Phase create(LayoutGraph graph) {
        return new Phase();
    }

    /**
     * Records a label layout of an edge end at the node.
     */
    void register(Node node, NodeLayout layout) {
        ArrayList list = (ArrayList) nodeLayouts.get(node);
        if (list == null)
            nodeLayouts.put(node, list = new ArrayList());
        list.add(layout);
    }

    /**
     * The layout data of the edge's labels as the layout's caller hands them in (under
     * {@link LayoutKeys#EDGE_ITEMS}), null when it has none.
     */
    SweepItem[] getEdgeLabels(LayoutGraph graph, Arc edge) {
        Attributes items = graph.getAttributes(LayoutKeys.EDGE_ITEMS);
        return items == null ? null : (SweepItem[]) items.get(edge);
    }

    /**
     * The room the edge's labels take beside a lane of the edge, as {@link #computeLabelBounds}
     * measures it for all its labels.
     */
    void computeLabelSpace(LayoutGraph graph, Arc edge, byte kind, double[] space, boolean stacked, boolean leftToRight, NodeEdgeInfoProvider provider) {
        computeLabelBounds(graph, edge, kind, space, stacked, leftToRight, (byte) 0, provider);
    }

    /**
     * The box of the edge's labels whose place along the edge ({@link EventPoint#getKind}) is the
     * given kind and the given end (0: any), stacked one over the other. space[0] gets the height
     * of those that go above the edge's lane, space[1] of those that go below it: a label goes
     * above when it may not lie on the lane's lower side, which is the edge's right side when the
     * edge runs left to right and its left side otherwise.
     */
    Bounds computeLabelBounds(LayoutGraph graph, Arc edge, byte kind, double[] space, boolean stacked, boolean leftToRight, byte end, NodeEdgeInfoProvider provider) {
        space[0] = 0.0;
        space[1] = 0.0;
        double width = 0.0;
        SweepItem[] labels = getEdgeLabels(graph, edge);
        for (int i = 0; labels != null && i < labels.length; i++) {
            EventPoint place = labels[i].getEventPoint();
            if ((kind != 0 && place.getKind() != kind) || (end != 0 && place.getKind() != end))
                continue;
            boolean below = leftToRight ? place.isLower() : place.isUpper();
            space[below ? 1 : 0] += labels[i].getHeight();
            width = Math.max(width, labels[i].getWidth());
        }
        return new Bounds(width, space[0] + space[1]);
    }
}
