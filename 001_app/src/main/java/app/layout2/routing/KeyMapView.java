package app.layout2.routing;

import app.config.AbstractFilter;

/**
 * Delegates lookups to the key map of a keys instance.
 */
class KeyMapView extends AbstractFilter {
    private final Keys keys;

    KeyMapView(Keys keys) {
        this.keys = keys;
    }

    /**
     * The key map is read again on every lookup, not cached.
     */
    public Object get(Object key) {
        return Keys.keyMap(this.keys).get(key);
    }
}
