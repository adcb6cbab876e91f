package app.graph.layout.mapping;

import app.config.AbstractFilter;

/**
 * Maps every key to itself.
 */
class IdentityMap extends AbstractFilter {

    /** The outer. */
    private final PathList outer;

    /**
     * Instantiates a new identity map.
     */
    IdentityMap(PathList outer) {
        this.outer = outer;
    }

    /**
     * Returns the key itself.
     *
     * @param key the key
     * @return the object
     */
    public Object get(Object key) {
        // Every key, null included, is returned unchanged.
        return key;
    }
}
