/*
 * Matches a component when exactly one of the two RowFilters' inner filters matches it; addTo
 * passes the collection to both inner filters, first then other.
 */
package app.table.editor;

import java.util.Collection;

class XorFilter implements CollectionFilter {
    private final RowFilter other;
    private final RowFilter first;

    XorFilter(RowFilter first, RowFilter other) {
        this.first = first;
        this.other = other;
    }

    public boolean matches(ComponentHost component) {
        return this.first.inner.matches(component) ^ this.other.inner.matches(component);
    }

    public void addTo(Collection coll) {
        this.first.inner.addTo(coll);
        this.other.inner.addTo(coll);
    }
}
