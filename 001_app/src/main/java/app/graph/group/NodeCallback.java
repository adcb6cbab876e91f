/*
 * Receives one node to process; each implementation decides what to do with it.
 */
package app.graph.group;

import app.graph.Node;

public interface NodeCallback {
    void visitNode(Node node);
}
