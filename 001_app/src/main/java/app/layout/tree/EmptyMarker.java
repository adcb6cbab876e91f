package app.layout.tree;

/**
 * Carries no state or behavior; only its type and identity matter.
 */
class EmptyMarker {

    /**
     * Creates a new instance of EmptyMarker.
     */
    public EmptyMarker() {
    }
}
