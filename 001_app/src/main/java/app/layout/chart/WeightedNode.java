package app.layout.chart;

import app.graph.Node;

/**
 * A node as a sweep item of the component lengths: its connected component and its weight, the
 * length it adds to an arc joining it to another component ({@link ComponentLengthVisitor}).
 * Written from that caller.
 */
class WeightedNode {
    private final Node node;
    private final int component;
    private final double weight;

    WeightedNode(Node node, int component, double weight) {
        this.node = node;
        this.component = component;
        this.weight = weight;
    }

    Node getNode() {
        return node;
    }

    int getComponent() {
        return component;
    }

    double getWeight() {
        return weight;
    }
}
