package layout.orthogonal.flow;

import app.config.AbstractFilter;

/**
 * The marks of a layout step that has none given: no element is marked.
 */
class RejectAllFilter extends AbstractFilter {
    private final Object owner;

    RejectAllFilter(Object owner) {
        this.owner = owner;
    }

    public boolean getBool(Object key) {
        return false;
    }

    public Object get(Object key) {
        return null;
    }

    Object getOwner() {
        return owner;
    }
}
