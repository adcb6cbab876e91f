package layout.balanced;

import app.graph.Bundle;
import app.graph.IntMap;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;

/**
 * The kinds of nodes in the layers of a layered drawing and of the layers themselves. A node
 * without a kind is a plain node; {@link #PROXY_NODE} marks a node that stands in a layer for an
 * edge end on a node's side. A layer whose other nodes are plain is a {@link #SPACED_LAYER},
 * which keeps the node spacing to its neighbours; one whose other nodes share a kind is of that
 * kind, and one with nodes of several kinds is a {@link #MIXED_LAYER}.
 */
final class NodeTypes {
    static final Object PROXY_NODE = "PROXY_NODE";
    static final Object SPACED_LAYER = "SPACED_LAYER";
    static final Object MIXED_LAYER = "MIXED_LAYER";

    private NodeTypes() {
    }

    /**
     * A node map of the graph for the kinds, every node plain.
     */
    static IntMap createTypeMap(LayoutGraph graph) {
        return graph.createIntMap();
    }

    /**
     * The kind of the layer; proxies take the kind of the node they stand beside.
     */
    static Object layerType(Bundle layer, IntMap types) {
        Object kind = null;
        boolean plain = false;
        for (NodeIterator it = layer.nodes(); it.hasCurrent(); it.next()) {
            Object type = types.get(it.node());
            if (type == PROXY_NODE)
                continue;
            if (type == null)
                plain = true;
            else if (kind == null)
                kind = type;
            else if (kind != type)
                return MIXED_LAYER;
        }
        if (kind == null)
            return SPACED_LAYER;
        return plain ? MIXED_LAYER : kind;
    }
}
