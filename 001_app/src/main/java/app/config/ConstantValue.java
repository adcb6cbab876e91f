/*
 * Holds a single value and returns it for every lookup, ignoring the key; the typed getters cast
 * it, so a value of another type throws ClassCastException.
 */
package app.config;

class ConstantValue extends AbstractFilter {
    private Object value;

    ConstantValue(Object value) {
        this.value = value;
    }

    public Object get(Object key) {
        return this.value;
    }

    public double getDouble(Object key) {
        return ((Number)this.value).doubleValue();
    }

    public int getInt(Object key) {
        return ((Number)this.value).intValue();
    }

    public boolean getBool(Object key) {
        // A null value throws NullPointerException here when it is unboxed.
        return (Boolean)this.value;
    }
}
