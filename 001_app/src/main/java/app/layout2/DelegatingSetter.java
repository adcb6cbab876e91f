package app.layout2;

import app.graph.Attributes;
import app.graph.DataAccessor;

/**
 * Maps each key through {@link BaseSetter} and forwards the value to the
 * target accessor. Keys that map to <code>null</code> are ignored.
 */
class DelegatingSetter extends BaseSetter implements DataAccessor {
    DataAccessor target;

    DelegatingSetter(GraphModelBuilder builder, Attributes target) {
        super(builder, target);
        // The target must also implement DataAccessor, or this cast throws ClassCastException
        // during construction.
        this.target = (DataAccessor) target;
    }

    /*
     * delegation methods
     */
    public void set(Object key, Object value) {
        // When the key maps to null, the call does nothing: the value is dropped without an error.
        final Object mk = mapKey(key);
        if (mk != null)
            target.set(mk, value);

    }

    public void setInt(Object key, int value) {
        final Object mk = mapKey(key);
        if (mk != null)
            target.setInt(mk, value);

    }

    public void setDouble(Object key, double value) {
        final Object mk = mapKey(key);
        if (mk != null)
            target.setDouble(mk, value);

    }

    public void setBool(Object key, boolean value) {
        final Object mk = mapKey(key);
        if (mk != null)
            target.setBool(mk, value);

    }
}
