package layout.balanced;

import app.geom.Rect;
import app.graph.Node;

/**
 * Context holding a node or another object together with a side.
 */
class NodeEndpoint extends PortGroupEndpoint {

    // Node or other object of this context.
    private final Object target;

    // The side of this context.
    private final Rect side;

    NodeEndpoint(Rect side, Object target) {
        super((byte) 1);

        this.target = target;
        this.side = side;
    }

    /**
     * False for any target that is not a Node, including null.
     */
    public boolean isNode() {
        return target instanceof Node;
    }

    /**
     * Returns the target, which need not be a graph.
     */
    public Object getGraph() {
        return target;
    }

    public Rect getSide() {
        return side;
    }

}
