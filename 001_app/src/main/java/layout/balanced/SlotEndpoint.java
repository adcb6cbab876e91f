package layout.balanced;

import app.geom.Rect;

/**
 * Context holding a slot and an index together with a side.
 */
class SlotEndpoint extends PortGroupEndpoint {

    private final int index, slot;

    // The side of this context.
    private final Rect side;

    /**
     * Arguments come slot first, then index, the reverse of the field declaration.
     */
    SlotEndpoint(int slot, int index, Rect side) {
        super((byte) 3);

        this.slot = slot;
        this.index = index;
        this.side = side;
    }

    /**
     * Always null; slot and index are read through the static accessors instead.
     */
    public Object getGraph() {
        return null;
    }

    public Rect getSide() {
        return side;
    }

    static int getIndex(SlotEndpoint p) {
        return p.index;
    }

    static int getSlot(SlotEndpoint p) {
        return p.slot;
    }

}
