package mirira;

/**
 * A node's place in a {@link LayerList}: the row it was added to and its index in that row.
 */
final class NodeBundle {
    EdgeBundle bundle;
    int index;

    void setBundle(EdgeBundle bundle) {
        this.bundle = bundle;
    }

    void setIndex(int index) {
        this.index = index;
    }
}
