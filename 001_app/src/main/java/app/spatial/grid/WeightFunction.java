/*
 * Supplies the weight NodeGrid files with each node.
 */
package app.spatial.grid;

import app.graph.Node;

public interface WeightFunction {

    public abstract double getWeight(Node node);
}
