package app.graph.route;

import app.config.AbstractFilter;
import java.util.HashSet;

/**
 * Filter that hides the fixed-edge data of the edges in a given set.
 */
class Marker extends AbstractFilter {

    /**
     * The edges whose fixed data is hidden.
     */
    private final HashSet invalidFixedEdges;

    /**
     * The owner of this marker.
     */
    private final ConnectionRouter owner;

    /**
     * Constructs a marker for the given owner.
     * @param owner The router whose fixed filter is consulted.
     * @param invalidFixedEdges The edges for which <code>null</code> is returned.
     */
    Marker(ConnectionRouter owner, HashSet invalidFixedEdges) {
        this.owner = owner;
        // The set is kept without copying, so later changes to it affect lookups.
        this.invalidFixedEdges = invalidFixedEdges;
    }

    /**
     * Returns <code>null</code> for invalid edges, otherwise the value of the owner's fixed filter.
     * @param key The key to look up.
     * @return The value for the given key.
     */
    public Object get(final Object key) {
        // Edges in the set read as having no fixed data. Other keys go to the owner's fixed
        // filter, fetched anew on each call.
        if (invalidFixedEdges.contains(key)) {
            return null;
        }
        return ConnectionRouter.getFixedFilter(owner).get(key);
    }
}
