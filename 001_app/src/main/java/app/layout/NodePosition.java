package app.layout;

/**
 * The grid slot a row or column of a table went to in TreeLayout, and the insets before and after
 * it inside the slot.
 */
final class NodePosition {
    final Object node;
    final double first;
    final double second;

    NodePosition(Object node, double first, double second) {
        this.node = node;
        this.first = first;
        this.second = second;
    }
}
