/*
 * Read-only view over an attribute map in which keys flagged by a second boolean attribute map
 * read as "ignore-" plus the key, and all other keys read from the delegate.
 */
package app.partition;

import app.config.AbstractFilter;
import app.graph.Attributes;

class IgnoreAwareMap extends AbstractFilter {
    private final Attributes delegate;

    private final Attributes ignoreFilter;

    IgnoreAwareMap(Attributes delegate, Attributes ignoreFilter) {
        this.delegate = delegate;
        this.ignoreFilter = ignoreFilter;
    }

    public Object get(Object key) {
        // The ignore check runs first, so a flagged key never reaches the delegate; a null filter
        // flags nothing.
        if (this.ignoreFilter != null && this.ignoreFilter.getBool(key))
            return "ignore-" + key;
        // A null delegate makes every unflagged key read as null.
        return (this.delegate != null) ? this.delegate.get(key) : null;
    }
}
