/*
 * Static factories that build the package's map types from arrays or java.util maps. Each
 * single-array factory passes its array in one slot of the (double, int, boolean, Object) order
 * and null in the other three; ofParts and ofPartsList pass all four arrays as given. Each IntMap
 * factory has a CapacityMap twin with the same arguments. The map factories build a WrappedMap,
 * over a new HashMap or over the caller's map, and return it as an IntMap, a CapacityMap or a
 * NodeMap, so one WrappedMap type serves all three.
 */
package app.config;

import app.graph.CapacityMap;
import app.graph.IntMap;
import app.graph.NodeMap;
import java.util.HashMap;
import java.util.Map;

public class IntMaps {
    public static IntMap ofDoubles(double[] values) {
        return new PartsMap(values, (int[])null, (boolean[])null, (Object[])null);
    }

    public static IntMap ofInts(int[] values) {
        return new PartsMap((double[])null, values, (boolean[])null, (Object[])null);
    }

    public static IntMap ofBooleans(boolean[] values) {
        return new PartsMap((double[])null, (int[])null, values, (Object[])null);
    }

    public static IntMap ofObjects(Object[] values) {
        return new PartsMap((double[])null, (int[])null, (boolean[])null, values);
    }

    public static IntMap ofParts(double[] dv, int[] iv, boolean[] bv, Object[] ov) {
        return new PartsMap(dv, iv, bv, ov);
    }

    public static CapacityMap ofDoubleList(double[] values) {
        return new PartsCapacityMap(values, (int[])null, (boolean[])null, (Object[])null);
    }

    public static CapacityMap ofIntList(int[] values) {
        return new PartsCapacityMap((double[])null, values, (boolean[])null, (Object[])null);
    }

    public static CapacityMap ofBooleanList(boolean[] values) {
        return new PartsCapacityMap((double[])null, (int[])null, values, (Object[])null);
    }

    public static CapacityMap ofObjectList(Object[] values) {
        return new PartsCapacityMap((double[])null, (int[])null, (boolean[])null, values);
    }

    public static CapacityMap ofPartsList(double[] dv, int[] iv, boolean[] bv, Object[] ov) {
        return new PartsCapacityMap(dv, iv, bv, ov);
    }

    public static IntMap newMap() {
        return new WrappedMap(new HashMap());
    }

    /**
     * The caller's map is handed to WrappedMap directly; no copy is made here.
     */
    public static IntMap wrapMap(Map map) {
        return new WrappedMap(map);
    }

    public static CapacityMap newMapView() {
        return new WrappedMap(new HashMap());
    }

    public static CapacityMap wrapMapView(Map map) {
        return new WrappedMap(map);
    }

    /**
     * Delegates to wrapIndexedMap with a fresh HashMap.
     */
    public static NodeMap newIndexedMap() {
        return wrapIndexedMap(new HashMap());
    }

    public static NodeMap wrapIndexedMap(Map view) {
        return new WrappedMap(view);
    }

}
