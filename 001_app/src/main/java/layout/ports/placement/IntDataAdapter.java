package layout.ports.placement;

/**
 * The value that a {@link DelegatingAccessor} hands out for the key last asked for.
 */
class IntDataAdapter {
    Object value;
    private final DelegatingAccessor owner;

    IntDataAdapter(DelegatingAccessor owner) {
        this.owner = owner;
    }
}
