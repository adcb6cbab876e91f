package graphml.io;

/**
 * Instances kept by their type: at most one an instance of each type.
 */
public interface ValueScope {
    void putValue(Class clazz, Object value);

    Object getValue(Class clazz);

    void removeValue(Class clazz);
}
