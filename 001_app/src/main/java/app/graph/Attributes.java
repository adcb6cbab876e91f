package app.graph;

/**
 * Read access to attribute values by key, either as objects
 * or as the primitive types int, double and boolean.
 */
public interface Attributes {
    /**
     * Returns the value mapped to the specified key.
     */
    public Object get(Object key);

    /**
     * Returns the value mapped to the specified key as an int.
     */
    public int getInt(Object key);

    /**
     * Returns the value mapped to the specified key as a double.
     */
    public double getDouble(Object key);

    /**
     * Returns the value mapped to the specified key as a boolean.
     */
    public boolean getBool(Object key);
}
