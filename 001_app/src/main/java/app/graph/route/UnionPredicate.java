package app.graph.route;

import app.config.AbstractFilter;
import app.graph.Attributes;
import app.graph.NodeMap;

/**
 * A filter that is true for a key if either of two maps is true for it.
 */
class UnionPredicate extends AbstractFilter {

    /**
     * The first map, always consulted.
     */
    private final NodeMap first;

    /**
     * The second map, consulted if the first one is false; may be null.
     */
    private final Attributes second;

    /**
     * Constructs a <code>Union</code> for the given first and second {@link Attributes}
     * predicates.
     */
    public UnionPredicate(final NodeMap first, final Attributes second) {
        // first must not be null. second may be null, and then it adds nothing.
        this.first = first;
        this.second = second;
    }

    /**
     * Returns <code>true</code> if the first map is true for the key, otherwise the
     * value of the second map, or <code>false</code> if there is no second map.
     * @param key For which to return the boolean value.
     * @return The boolean value for the given key.
     */
    public boolean getBool(final Object key) {
        // Short-circuits, so the second map is never consulted for a key the first map already
        // reports as true.
        if (this.first.getBool(key)) {
            return true;
        }
        if (this.second == null) {
            return false;
        }
        return this.second.getBool(key);
    }
}
