/*
 * Supplies one object per call; FactoryApplier stores it for a tree node.
 */
package app.graph.model;

public interface Factory {
    Object create();
}
