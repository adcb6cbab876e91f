package app.layout.tree;

/**
 * Carries no state or behavior; only its type and identity matter.
 */
class EmptyHolder {

    /**
     * Creates a new instance of EmptyHolder.
     */
    public EmptyHolder() {
    }
}
