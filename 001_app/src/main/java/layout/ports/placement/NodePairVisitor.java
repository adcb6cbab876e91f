package layout.ports.placement;

import app.graph.Node;

/**
 * Visits a node together with its parent, null for a node at the top.
 */
interface NodePairVisitor {
    void visitPair(Node node, Node parent);
}
