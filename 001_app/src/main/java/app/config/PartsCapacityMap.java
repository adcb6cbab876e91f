package app.config;

import app.graph.Arc;
import app.graph.CapacityMap;

/**
 * The arc form of {@link PartsMap}: the arrays are indexed by the arc's index.
 */
class PartsCapacityMap extends PartsMap implements CapacityMap {
    PartsCapacityMap(double[] doubles, int[] ints, boolean[] bools, Object[] objects) {
        super(doubles, ints, bools, objects);
    }

    int indexOf(Object key) {
        return ((Arc) key).getIndex();
    }

    public void setBool(Object key, boolean value) {
        super.setBool(key, value);
    }

    public void setDouble(Object key, double value) {
        super.setDouble(key, value);
    }

    public void setInt(Object key, int value) {
        super.setInt(key, value);
    }
}
