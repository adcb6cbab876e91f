package app.layout;

/**
 * The graph attribute {@link #ATTRIBUTE_KEY} gives nodes a type; where layouts order nodes, nodes
 * of one type stay together, the larger types first.
 */
public final class NodeOrder {
    public static final Object ATTRIBUTE_KEY = "app.layout.NodeOrder.ATTRIBUTE_KEY";

    private NodeOrder() {
    }
}
