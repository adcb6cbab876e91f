package app.layout2.routing;

import app.config.AbstractFilter;

/**
 * The fixed-node predicate of a placement rule whose graph marks no node as fixed: no node keeps
 * its place.
 */
class DefaultPredicate extends AbstractFilter {
    DefaultPredicate(PlacementRule rule) {
    }

    public Object get(Object key) {
        return Boolean.FALSE;
    }

    public boolean getBool(Object key) {
        return false;
    }
}
