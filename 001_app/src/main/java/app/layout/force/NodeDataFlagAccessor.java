/*
 * A filter that answers true for a key only when the entry stored for it in the data map is a
 * KindedItem that reports itself as a node.
 */
package app.layout.force;

import app.config.AbstractFilter;
import app.graph.IntMap;

class NodeDataFlagAccessor extends AbstractFilter {
    private final IntMap data;
    private final ConstraintApplier owner;

    NodeDataFlagAccessor(ConstraintApplier owner, IntMap data) {
        this.owner = owner;
        this.data = data;
    }

    public boolean getBool(Object key) {
        if (((KindedItem) this.data.get(key)).isNode()) {
            return true;
        }
        return false;
    }
}
