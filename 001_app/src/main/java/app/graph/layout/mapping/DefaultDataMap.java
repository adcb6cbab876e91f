package app.graph.layout.mapping;

import app.config.IntMaps;
import app.graph.Arc;
import app.graph.Attributes;
import app.graph.DataAccessor;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeMap;

/**
 Data map with local values that falls back to a base map for
 keys without a local value.
 */
class DefaultDataMap implements Attributes, DataAccessor {

    /** The outer. */
    private final PathList outer;

    /** The local values. */
    private NodeMap values;

    /** The fallback. */
    private final Attributes fallback;

    /**
     * Instantiates a new default data map.
     *
     * @param fallback the fallback
     */
    DefaultDataMap(PathList outer, Attributes fallback) {
        this.outer = outer;
        // a nested map shares the fallback of the given map
        if (fallback instanceof DefaultDataMap) {
            // Only the fallback is taken. Local values of the given map are not inherited.
            this.fallback = ((DefaultDataMap) fallback).fallback;
        } else {
            this.fallback = fallback;
            this.values = null;
        }
    }

    /**
     * Lookup local.
     *
     * @param key the key
     * @return the object
     */
    Object lookupLocal(Object key) {
        // Local values are created by the first setter. Until then every lookup goes to the
        // fallback.
        if (values == null)
            return null;
        return values.get(key);
    }

    /**
     * Sets a local boolean value.
     *
     * @param key the key
     * @param value the value
     */
    public void setBool(Object key, boolean value) {
        if (values == null)
            values = IntMaps.newIndexedMap();
        values.setBool(key, value);
    }

    /**
     * Sets a local int value.
     *
     * @param key the key
     * @param value the value
     */
    public void setInt(Object key, int value) {
        if (values == null)
            values = IntMaps.newIndexedMap();
        values.setInt(key, value);
    }

    /**
     * Sets a local double value.
     *
     * @param key the key
     * @param value the value
     */
    public void setDouble(Object key, double value) {
        if (values == null)
            values = IntMaps.newIndexedMap();
        values.setDouble(key, value);
    }

    /**
     * Sets a local value.
     *
     * @param key the key
     * @param value the value
     */
    public void set(Object key, Object value) {
        if (values == null)
            values = IntMaps.newIndexedMap();
        values.set(key, value);
    }

    /**
     * Gets the value of the given key.
     *
     * @param key the key
     * @return the object
     */
    public Object get(Object key) {
        if (hasLocal(key)) {
            return values.get(key);
        } else {
            // Keys without a local value are translated by resolveKey before the fallback is
            // asked.
            return fallback.get(resolveKey(key));
        }
    }

    /**
     * Checks for local.
     *
     * @param key the key
     * @return true, if successful
     */
    private boolean hasLocal(Object key) {
        // A local value of null counts as absent, so storing null leads to the fallback.
        return (values != null && values.get(key) != null);
    }

    /**
     * Lookup default.
     *
     * @param key the key
     * @return the object
     */
    protected Object lookupDefault(Object key) {
        // Tries the key as an edge first, then as a node. Returns null if it is neither.
        Object result = PathList.mappingsOf(outer).findEdge(key);
        if (result == null) {
            result = PathList.mappingsOf(outer).findNode(key);
        }
        return result;
    }

    /**
     Maps nodes and arcs to their associated data object.
     */
    protected Object mapKey(Object key) {
        if (key instanceof Node) {
            return PathList.mappingsOf(outer).getNodeInfoValue((Node) key);
        } else if (key instanceof Arc) {
            EdgeInfo i = PathList.mappingsOf(outer).getEdgeInfo((Arc) key);
            // Arcs without edge info map to null, and so do keys that are neither node nor arc.
            return (i == null) ? null : i.getLabel();
        }
        return null;
    }

    /**
     * Gets the int value of the given key.
     *
     * @param key the key
     * @return the int
     */
    public int getInt(Object key) {
        if (hasLocal(key)) {
            return values.getInt(key);
        } else {
            return fallback.getInt(resolveKey(key));
        }
    }

    /**
     * Gets the double value of the given key.
     *
     * @param key the key
     * @return the double
     */
    public double getDouble(Object key) {
        if (hasLocal(key)) {
            return values.getDouble(key);
        } else {
            return fallback.getDouble(resolveKey(key));
        }
    }

    /**
     * Gets the boolean value of the given key.
     *
     * @param key the key
     * @return true, if successful
     */
    public boolean getBool(Object key) {
        if (hasLocal(key)) {
            return values.getBool(key);
        } else {
            return fallback.getBool(resolveKey(key));
        }
    }

    /**
     * Resolve key.
     *
     * @param key the key
     * @return the object
     */
    private Object resolveKey(Object key) {
        // Any graph resolves to the root key. Other keys are mapped to their data, replaced by its
        // element value if one exists, then looked up as an edge or node.
        if (key instanceof Graph) {
            key = PathList.rootKey(outer);
        } else {
            key = mapKey(key);
            if (PathList.mappingsOf(outer).getElementValue(key) != null) {
                key = PathList.mappingsOf(outer).getElementValue(key);
            }
            key = lookupDefault(key);
        }
        return key;
    }
}
