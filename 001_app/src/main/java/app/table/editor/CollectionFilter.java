/*
 * Filter contract: matches tests one host, and addTo puts this filter's content into a collection.
 */
package app.table.editor;

import java.util.Collection;

interface CollectionFilter {
    boolean matches(ComponentHost host);

    void addTo(Collection collection);
}
