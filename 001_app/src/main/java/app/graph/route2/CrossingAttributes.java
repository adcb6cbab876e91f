package app.graph.route2;

import app.config.AbstractFilter;
import app.graph.Attributes;

/**
 * Edge data seen from the other end: a marked (reversed) edge reads the swapped map, every
 * other edge the plain one. A missing map reads as no data.
 */
class CrossingAttributes extends AbstractFilter {
    private final Attributes marks;
    private final Attributes swapped;
    private final Attributes plain;

    CrossingAttributes(Attributes marks, Attributes swapped, Attributes plain) {
        this.marks = marks;
        this.swapped = swapped;
        this.plain = plain;
    }

    private Attributes mapFor(Object key) {
        return marks.getBool(key) ? swapped : plain;
    }

    public Object get(Object key) {
        Attributes map = mapFor(key);
        return map == null ? null : map.get(key);
    }

    public boolean getBool(Object key) {
        Attributes map = mapFor(key);
        return map != null && map.getBool(key);
    }

    public int getInt(Object key) {
        Attributes map = mapFor(key);
        return map == null ? 0 : map.getInt(key);
    }

    public double getDouble(Object key) {
        Attributes map = mapFor(key);
        return map == null ? 0 : map.getDouble(key);
    }
}
