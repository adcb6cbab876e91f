package layout.ports.placement;

import app.graph.Attributes;
import app.graph.Node;
import app.layout2.LayoutGraph;
import app.layout2.Phase;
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
}
