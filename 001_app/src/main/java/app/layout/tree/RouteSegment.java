package app.layout.tree;

import java.util.Comparator;

import app.graph.Node;

/**
 * A child order that depends on the root of the tree: a layouter hands it the root before it
 * sorts the children with it.
 */
abstract class RouteSegment implements Comparator {
    Node root;

    void setRoot(Node root) {
        this.root = root;
    }
}
