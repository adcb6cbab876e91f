package layout.ports.placement;

import app.graph.Attributes;

/**
 * A data map with a fallback for the items it holds no value for: {@link FallbackMapper} looks
 * values up in it, {@link CombinedBoolPredicate} asks it as a predicate.
 */
class LayoutMapping {
    Attributes primary;
    Attributes fallback;

    static Attributes getPredicate(LayoutMapping mapping) {
        return mapping.primary;
    }

    static Attributes getDefaultPredicate(LayoutMapping mapping) {
        return mapping.fallback;
    }
}
