/*
 * Wraps a LayoutSlot so it can serve as a map or set key; instances are made only through of.
 */
package layout.ports.placement;

import app.layout2.LayoutSlot;

class NodeKey
{
    final LayoutSlot slot;

    private NodeKey(final LayoutSlot slot) {
        this.slot = slot;
    }

    // identity-based equality on the wrapped slot
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        final NodeKey that = (NodeKey)o;
        return this.slot == that.slot;
    }

    /**
     * Uses the slot's own hashCode, so two keys whose slots are the same object always hash alike.
     */
    @Override
    public int hashCode() {
        return this.slot.hashCode();
    }

    static NodeKey of(final LayoutSlot node) {
        return new NodeKey(node);
    }
}
