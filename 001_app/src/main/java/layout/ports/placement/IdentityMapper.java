package layout.ports.placement;

import app.config.AbstractFilter;

/**
 * Utility class that maps every item to itself.
 */
class IdentityMapper extends AbstractFilter {

    private final MappingBuilder owner;

    IdentityMapper(MappingBuilder owner) {
        this.owner = owner;
    }

    /**
     * Returns the argument unchanged, including null; the owner is not used.
     */
    public Object get(final Object item) {
        return item;
    }
}
