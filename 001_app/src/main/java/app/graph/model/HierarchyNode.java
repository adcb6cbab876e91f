/*
 * Read-only tree node view, so traversals walk BaseNodes and mapped value nodes alike.
 */
package app.graph.model;

import app.graph.PathIterator;

public interface HierarchyNode {
    HierarchyNode getParent();

    PathIterator childIterator();

    boolean isRoot();

    boolean isLeaf();

    int getDepth();
}
