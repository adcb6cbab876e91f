/*
 * Holds an arc with its source node, target node and an associated NodeList, all read through
 * plain getters.
 */
package app.graph.route;

import app.graph.Arc;
import app.graph.Node;
import app.graph.NodeList;

class EdgeEndpoints {

    private Arc edge;
    /**
     * Source and target are final; the arc and the list are set only here in the constructor,
     * since no setters exist.
     */
    private final Node source;
    private final Node target;
    private NodeList info;

    EdgeEndpoints(Arc edge, Node source, Node target, NodeList info) {
        this.edge = edge;
        this.source = source;
        this.target = target;
        this.info = info;
    }

    Arc getEdge() {
        return this.edge;
    }

    Node getSource() {
        return this.source;
    }

    Node getTarget() {
        return this.target;
    }

    NodeList getInfo() {
        return this.info;
    }
}
