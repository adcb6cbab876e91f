package app.config;

import app.graph.IntMap;
import app.graph.Node;

/**
 * A node map over arrays indexed by the node's index: one array per value type, the ones not given
 * left null. Object reads and writes fall back on the first array given, in the order objects,
 * doubles, ints, booleans.
 */
class PartsMap implements IntMap {
    final double[] doubles;
    final int[] ints;
    final boolean[] bools;
    final Object[] objects;

    PartsMap(double[] doubles, int[] ints, boolean[] bools, Object[] objects) {
        this.doubles = doubles;
        this.ints = ints;
        this.bools = bools;
        this.objects = objects;
    }

    int indexOf(Object key) {
        return ((Node) key).getIndex();
    }

    public Object get(Object key) {
        int i = indexOf(key);
        if (objects != null)
            return objects[i];
        if (doubles != null)
            return Double.valueOf(doubles[i]);
        if (ints != null)
            return Integer.valueOf(ints[i]);
        if (bools != null)
            return Boolean.valueOf(bools[i]);
        return null;
    }

    public void set(Object key, Object value) {
        int i = indexOf(key);
        if (objects != null)
            objects[i] = value;
        else if (doubles != null)
            doubles[i] = ((Number) value).doubleValue();
        else if (ints != null)
            ints[i] = ((Number) value).intValue();
        else if (bools != null)
            bools[i] = ((Boolean) value).booleanValue();
    }

    public double getDouble(Object key) {
        return doubles[indexOf(key)];
    }

    public void setDouble(Object key, double value) {
        doubles[indexOf(key)] = value;
    }

    public int getInt(Object key) {
        return ints[indexOf(key)];
    }

    public void setInt(Object key, int value) {
        ints[indexOf(key)] = value;
    }

    public boolean getBool(Object key) {
        return bools[indexOf(key)];
    }

    public void setBool(Object key, boolean value) {
        bools[indexOf(key)] = value;
    }
}
