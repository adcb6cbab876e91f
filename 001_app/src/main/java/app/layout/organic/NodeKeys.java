package app.layout.organic;

/**
 * Keys of the node attributes of the organic layouts.
 */
final class NodeKeys {
    /** node attribute: true for nodes that keep their place */
    static final Object FIXED_KEY = "app.layout.organic.NodeKeys.FIXED_KEY";

    private NodeKeys() {
    }
}
