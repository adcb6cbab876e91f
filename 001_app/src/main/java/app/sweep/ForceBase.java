package app.sweep;

import java.util.HashSet;
import java.util.Set;

import app.graph.Attributes;
import app.graph.CapacityMap;

/**
 * A setting of the orthogonal layout given per graph element, with a fallback: values come from
 * the primary map where it has one and from the fallback map otherwise ({@link #values()}), and
 * a flag is set for the elements put into the set or, for the others, as the defaults say
 * ({@link #flags()}).
 */
public class ForceBase {
    Attributes primaryMap;
    Attributes fallbackMap;
    final Set set = new HashSet();
    Attributes defaults;

    public ForceBase(Attributes primary, Attributes fallback) {
        primaryMap = primary;
        fallbackMap = fallback;
    }

    public void setDefaults(Attributes defaults) {
        this.defaults = defaults;
    }

    /**
     * Sets the flag of the element.
     */
    public void add(Object element) {
        set.add(element);
    }

    public void remove(Object element) {
        set.remove(element);
    }

    /**
     * The values: the primary map's, the fallback map's where the primary map has none.
     */
    public CapacityMap values() {
        return new FallbackMapView(this);
    }

    /**
     * The flags: set for the elements added, as the defaults say for the others.
     */
    public CapacityMap flags() {
        return new SetOrFallbackPredicate(this);
    }
}
