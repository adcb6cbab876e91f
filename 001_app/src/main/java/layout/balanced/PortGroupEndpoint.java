package layout.balanced;

import app.geom.Rect;

/**
 * An end a port group's routing is attached to, with the side it lies on: a node or another object
 * (kind 1, {@link NodeEndpoint}) or a slot with an index (kind 3, {@link SlotEndpoint}).
 */
abstract class PortGroupEndpoint {
    private final byte kind;

    PortGroupEndpoint(byte kind) {
        this.kind = kind;
    }

    public abstract Object getGraph();

    public abstract Rect getSide();
}
