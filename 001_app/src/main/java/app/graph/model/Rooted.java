/*
 * Anything that has a root node, where traversals and dumps can begin.
 */
package app.graph.model;

public interface Rooted {
    HierarchyNode getRoot();
}
