package app.graph.group;

import app.graph.Node;

/**
 * Callback invoked once per node by a traversal.
 */
public interface NodeVisitor2 {
    void visitNode(Node node);
}
