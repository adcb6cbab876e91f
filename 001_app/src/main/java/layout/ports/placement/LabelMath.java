package layout.ports.placement;

import app.graph.Node;
import app.layout2.LayoutGraph;
import app.layout2.Phase;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The label data of a layered layout: the label layouts ({@link NodeLayout}) of the edge ends at
 * each node.
 */
class LabelMath {
    private final Map nodeLayouts = new HashMap();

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
