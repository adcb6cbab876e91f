/*
 * Combines the inner filters of two row filters: a host matches if either one matches, and addTo
 * adds the contents of both.
 */
package app.table.editor;

import java.util.Collection;

class OrFilter implements CollectionFilter {
    private final RowFilter other;
    private final RowFilter owner;

    OrFilter(RowFilter owner, RowFilter other) {
        this.owner = owner;
        this.other = other;
    }

    public boolean matches(ComponentHost host) {
        return owner.inner.matches(host) || other.inner.matches(host);
    }

    public void addTo(Collection collection) {
        owner.inner.addTo(collection);
        // Whether duplicates from the two filters are kept depends on the collection passed in.
        other.inner.addTo(collection);
    }
}
