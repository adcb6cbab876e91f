package app.graph.route;

import app.config.AbstractFilter;
import app.graph.Attributes;

/**
 * A map that looks a key up in a primary map and falls back to a second map.
 */
public class FallbackMap extends AbstractFilter {

    /**
     * The map consulted first; may be null.
     */
    private final Attributes primary;

    /**
     * The map consulted when the primary map yields no value.
     */
    private final Attributes fallback;

    /**
     * Constructs a {@link FallbackMap} out of the given <code>source</code> and map.
     * @param source The primary map.
     * @param fallback The map used when the primary map yields no value.
     */
    public FallbackMap(final Attributes source, final Attributes fallback) {
        // The fallback must not be null, because every miss in the primary map is sent to it.
        this.primary = source;
        this.fallback = fallback;
    }

    /**
     * Looks up the given key in the primary map and, if that yields <code>null</code>,
     * in the fallback map.
     * @return Returns the value of the given <code>key</code>.
     */
    public Object get(final Object key) {
        // A null from the primary map sends the key to the fallback, whether the key is absent or
        // maps to null. So a null value in the primary cannot hide a fallback value.
        Object ret = this.primary != null ? this.primary.get(key) : null;
        if (ret != null) {
            return ret;
        }
        return this.fallback.get(key);
    }
}
