/*
 * Holds a graph node and an int index; both constructors leave them null and 0.
 */
package alias.unify;

import app.graph.Node;

class NodeHolder {
    Node node;
    int index;

    private NodeHolder() {
    }

    NodeHolder(EmptyHolder holder) {
        this();
    }
}
