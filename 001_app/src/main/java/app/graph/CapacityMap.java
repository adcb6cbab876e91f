package app.graph;

/**
 * An attribute map is a combination of the Attributes interface, the
 * DataAccessor interface, and the ValueAccessor interface.
 */
public interface CapacityMap extends Attributes, DataAccessor, ValueAccessor {
    public void set(Object key, Object val);

    public Object get(Object key);

    /**
     * The typed setters come in two forms, set(key, value) and setBool/setDouble/setInt; an
     * implementation overrides one form of each pair and the other delegates to it.
     */
    default public void set(Object key, boolean val) {
        setBool(key, val);
    }

    public boolean getBool(Object key);

    default public void set(Object key, double val) {
        setDouble(key, val);
    }

    public double getDouble(Object key);

    default public void set(Object key, int val) {
        setInt(key, val);
    }

    public int getInt(Object key);

    default public void setBool(Object key, boolean val) {
        set(key, val);
    }

    default public void setDouble(Object key, double val) {
        set(key, val);
    }

    default public void setInt(Object key, int val) {
        set(key, val);
    }
}
