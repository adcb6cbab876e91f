/*
 * Acts as a node map that reads and writes only booleans. getBool answers from fallback when
 * fallback holds a non-null entry for the key, and from primary otherwise. Boolean writes go to
 * fallback, so a written value overrides primary on later reads. Every other get and set throws
 * UnsupportedOperationException.
 */
package app.layout.group;

import app.graph.Attributes;
import app.graph.IntMap;
import app.graph.NodeMap;

class DelegatingDataProvider implements NodeMap {
    private final Attributes primary;

    private final IntMap fallback;

    DelegatingDataProvider(Attributes primary, IntMap fallback) {
        this.primary = primary;
        this.fallback = fallback;
    }

    public void set(Object arg0, Object arg1) {
        throw new UnsupportedOperationException();
    }

    public void set(Object arg0, int arg1) {
        throw new UnsupportedOperationException();
    }

    public void set(Object arg0, double arg1) {
        throw new UnsupportedOperationException();
    }

    public void set(Object arg0, boolean arg1) {
        fallback.set(arg0, arg1);
    }

    public void setInt(Object arg0, int arg1) {
        throw new UnsupportedOperationException();
    }

    public void setDouble(Object arg0, double arg1) {
        throw new UnsupportedOperationException();
    }

    public void setBool(Object arg0, boolean arg1) {
        fallback.setBool(arg0, arg1);
    }

    public Object get(Object arg0) {
        throw new UnsupportedOperationException();
    }

    public int getInt(Object arg0) {
        throw new UnsupportedOperationException();
    }

    public double getDouble(Object arg0) {
        throw new UnsupportedOperationException();
    }

    public boolean getBool(Object arg0) {
        // An UnsupportedOperationException raised by fallback propagates unchanged.
        try {
            if (fallback.get(arg0) != null) {
                return fallback.getBool(arg0);
            }
        } catch (UnsupportedOperationException uso) {
            throw uso;
        }
        // Primary is consulted only when fallback.get returns null for the key.
        return primary.getBool(arg0);
    }
}
