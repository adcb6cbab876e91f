package app.graph.route2;

import app.graph.Attributes;
import app.graph.Node;
import java.util.HashMap;
import java.util.Map;

/**
 * The layout context of a partition: the path (bounds and end segments) it holds for each node,
 * and the two data providers a FallbackLookup combines (the primary one may be missing).
 */
class LayoutContext2 {
    private final Map paths = new HashMap();
    private Attributes primaryMap;
    private Attributes fallbackMap;

    /** The path held for the node, null when the context holds none. */
    EdgeBounds getPath(Node node) {
        return (EdgeBounds) paths.get(node);
    }

    static Attributes getPrimaryMap(LayoutContext2 context) {
        return context.primaryMap;
    }

    static Attributes getFallbackMap(LayoutContext2 context) {
        return context.fallbackMap;
    }
}
