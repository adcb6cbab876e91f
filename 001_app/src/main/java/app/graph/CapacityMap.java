package app.graph;

/**
 * An attribute map is a combination of the Attributes interface, the
 * DataAccessor interface, and the ValueAccessor interface.
 */
public interface CapacityMap extends Attributes, DataAccessor, ValueAccessor {
    public void set(Object key, Object val);

    public Object get(Object key);

    public void set(Object key, boolean val);

    public boolean getBool(Object key);

    public void set(Object key, double val);

    public double getDouble(Object key);

    public void set(Object key, int val);

    public int getInt(Object key);
}
