package app.layout.tree;

/**
 * Only selects SideIndex's package constructor (no instance is needed: callers pass null).
 */
final class SideIndexToken {
    private SideIndexToken() {
    }
}
