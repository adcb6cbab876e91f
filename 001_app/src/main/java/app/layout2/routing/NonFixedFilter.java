package app.layout2.routing;

import app.config.AbstractFilter;
import app.graph.Attributes;

/**
 * Predicate that accepts the keys of the base predicate that are not fixed.
 */
class NonFixedFilter extends AbstractFilter {
    // The base predicate of the context
    private final Attributes basePredicate;

    private final Attributes isFixed;

    private final Context context;

    NonFixedFilter(Context context, Attributes isFixed) {
        this.context = context;
        this.isFixed = isFixed;
        // The base predicate is read once here, so a later replacement in the context is not seen.
        this.basePredicate = Context.getBasePredicate(this.context);
    }

    public Object get(Object key) {
        return (getBool(key)) ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Fixed keys are rejected even if the base accepts them.
     */
    public boolean getBool(Object key) {
        return this.basePredicate.getBool(key) &&
            !this.isFixed.getBool(key);
    }
}
