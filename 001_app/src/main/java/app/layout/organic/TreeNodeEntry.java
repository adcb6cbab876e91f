package app.layout.organic;

/**
 * Keys of the organic layouts' graph attributes.
 */
public final class TreeNodeEntry {

    /**
     * Edge attribute: the preferred length of each edge (a positive double; others take the
     * default).
     */
    public static final Object MARKER = "app.layout.organic.TreeNodeEntry.MARKER";

    private TreeNodeEntry() {
    }
}
