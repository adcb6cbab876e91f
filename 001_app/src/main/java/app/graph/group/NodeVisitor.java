package app.graph.group;

import app.graph.Graph;

/**
 * Callback applied to a graph during traversal.
 */
interface NodeVisitor {
    /**
     * Called with each graph the traversal reaches.
     */
    void visit(Graph nodeGraph);
}
