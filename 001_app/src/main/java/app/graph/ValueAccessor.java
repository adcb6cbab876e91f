package app.graph;

/**
 * Writes typed values for a key.
 */
public interface ValueAccessor {
    public void set(Object key, boolean val);

    public void set(Object key, double val);

    public void set(Object key, int val);
}
