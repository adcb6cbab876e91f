/*
 * Per-object value store with an untyped get and set plus typed boolean, double and int accessors.
 * put is an alias that forwards to set.
 */
package app.graph;

public interface IntMap extends Attributes,DataAccessor,NodeMap {
    public void set(final Object obj,final Object value);
    public Object get(final Object obj);
    public void setBool(final Object obj,final boolean value);
    public boolean getBool(final Object obj);
    public void setDouble(final Object obj,final double value);
    public double getDouble(final Object obj);
    public void setInt(final Object obj,final int value);
    public int getInt(final Object obj);

    default public void put(final Object obj,final Object value) {
        set(obj,value);
    }
}
