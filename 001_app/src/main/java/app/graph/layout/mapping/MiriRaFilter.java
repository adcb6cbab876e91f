package app.graph.layout.mapping;

import java.util.HashSet;

import app.config.AbstractFilter;

/**
 * Marks the edges contained in a given set.
 */
class MiriRaFilter extends AbstractFilter {

    /** The outer. */
    private final PathList outer;

    /** Set of edges to route. */
    private final HashSet edgesToRoute;

    /**
     * Instantiates a new edge routing filter.
     *
     * @param outer the outer
     * @param edgeSet the edge set
     */
    MiriRaFilter(PathList outer, HashSet edgeSet) {
        this.outer = outer;
        this.edgesToRoute = edgeSet;
    }

    /**
     * Tells whether the key is in the edge set.
     *
     * @param key the key
     * @return true, if successful
     */
    public boolean getBool(Object key) {
        // The set is shared, not copied, so later changes to it affect the answer. Keys outside it
        // give false.
        return edgesToRoute.contains(key);
    }
}
