/*
 * Holds a value together with a ChangeRecord, both set by the constructor and exposed through
 * getters without setters.
 */
package layout.ports.placement;

import layout.balanced.ChangeRecord;

class ObjectPair {

    private Object value;

    private ChangeRecord bound;

    ObjectPair(Object dX, ChangeRecord dY) {
        this.value = dX;
        this.bound = dY;
    }

    public Object getValue() {
        return value;
    }

    public ChangeRecord getBound() {
        return bound;
    }
}
