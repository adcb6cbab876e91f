package layout.ports.placement;

import app.config.AbstractFilter;

/**
 * Utility predicate that asks the predicate of the owning
 * {@link LayoutMapping}.
 * <p>
 * If a default predicate is present, it decides for items the first one has no
 * value for.
 * </p>
 */
class CombinedBoolPredicate extends AbstractFilter {

    private final LayoutMapping mapping;

    CombinedBoolPredicate(
            LayoutMapping mapping) {
        this.mapping = mapping;
    }

    /**
     * With a default, the main predicate decides only when it has a non-null value for the item;
     * otherwise the default decides.
     */
    public boolean getBool(final Object item) {
        if (LayoutMapping.getDefaultPredicate(mapping) != null) {
            if (LayoutMapping.getPredicate(mapping).get(item) != null) {
                return LayoutMapping.getPredicate(mapping).getBool(item);
            } else {
                return LayoutMapping.getDefaultPredicate(mapping).getBool(item);
            }
        } else {
            // Without a default, the main predicate answers for every item, including those it
            // holds no value for.
            return LayoutMapping.getPredicate(mapping).getBool(item);
        }
    }
}
