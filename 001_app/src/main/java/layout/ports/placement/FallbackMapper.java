package layout.ports.placement;

import app.config.AbstractFilter;

/**
 * Looks a value up in the primary mapping and falls back to the secondary one.
 */
class FallbackMapper extends AbstractFilter {
    private final LayoutMapping mapping;

    FallbackMapper(final LayoutMapping mapping) {
        this.mapping = mapping;
    }

    public Object get(final Object node) {
        if (mapping.fallback != null) {
            final Object key = mapping.primary.get(node);
            if (key != null) {
                return key;
            }

            return mapping.fallback.get(node);
        }
        return mapping.primary.get(node);
    }
}
