package app.layout3;

import java.util.HashMap;

/**
 * An attribute map that makes it easy to store data on edges and return
 * data from edges.
 */

class AttributeMap implements BooleanEdgeMap {
    /**
     * All value types share this one map, so storing a key with any setter replaces whatever was
     * stored for it before.
     */
    private HashMap values=new HashMap();

    /** put a value with an edge segment as key. */
    public void put(EdgeSegment s, Object value) {
        values.put(s,value);
    }
    public Object get(Object key) { return values.get(key); }
    public void setBool(EdgeSegment s, boolean value) {
        values.put(s, value?Boolean.TRUE:Boolean.FALSE);
    }
    public boolean getBool(Object key) {
           Object o=values.get(key);
           // A missing key reads as false, just as getDouble and getInt read a missing key as 0.
           if (o==null) return false;
           // A key stored through a different setter type throws ClassCastException here.
           return ((Boolean)o).booleanValue();
    }
    public void setDouble(EdgeSegment s, double value) {
        values.put(s, new Double(value));
    }
    public double getDouble(Object key) {
        Object o=values.get(key);
        if (o==null) return 0.0;
        return ((Double)o).doubleValue();
    }
    public void setInt(EdgeSegment s, int value) {
        values.put(s, new Integer(value));
    }
    public int getInt(Object key) {
         Object o=values.get(key);
         if (o==null) return 0;
         return ((Integer)o).intValue();
    }
    public void clear() {
        values.clear();
    }
}
