package app.config;

import java.util.Map;

import app.graph.CapacityMap;
import app.graph.IntMap;

/**
 * A node and arc map over a {@link Map}. A key without a value reads as null, false or zero.
 */
class WrappedMap implements IntMap, CapacityMap {
    private final Map map;

    WrappedMap(Map map) {
        this.map = map;
    }

    public Object get(Object key) {
        return map.get(key);
    }

    public void set(Object key, Object value) {
        map.put(key, value);
    }

    public boolean getBool(Object key) {
        Object v = map.get(key);
        return v != null && ((Boolean) v).booleanValue();
    }

    public void setBool(Object key, boolean value) {
        map.put(key, Boolean.valueOf(value));
    }

    public double getDouble(Object key) {
        Object v = map.get(key);
        return v == null ? 0 : ((Number) v).doubleValue();
    }

    public void setDouble(Object key, double value) {
        map.put(key, Double.valueOf(value));
    }

    public int getInt(Object key) {
        Object v = map.get(key);
        return v == null ? 0 : ((Number) v).intValue();
    }

    public void setInt(Object key, int value) {
        map.put(key, Integer.valueOf(value));
    }

    public void put(Object key, Object value) {
        map.put(key, value);
    }
}
