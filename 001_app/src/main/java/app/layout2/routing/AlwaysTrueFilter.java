/*
 * Filter reporting true for any key, null included, as boxed TRUE from get and as primitive true
 * from getBool.
 */
package app.layout2.routing;

import app.config.AbstractFilter;

/**
 * Predicate that accepts every key.
 */
class AlwaysTrueFilter extends AbstractFilter {
    private final Context context;

    AlwaysTrueFilter(Context context) {
        this.context = context;
    }

    public Object get(Object key) {
        return Boolean.TRUE;
    }

    public boolean getBool(Object key) {
        return true;
    }
}
