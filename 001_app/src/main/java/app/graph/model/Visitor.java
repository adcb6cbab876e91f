/*
 * Callback run on each node that a Traversal walk reaches.
 */
package app.graph.model;

public interface Visitor {
    void visit(HierarchyNode node);
}
