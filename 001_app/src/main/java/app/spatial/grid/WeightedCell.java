/*
 * Adds a running sum of node weights, and of their squares, to the position sums it inherits,
 * giving a weight mean and variance. addNode4 and removeNode4 are the entry points. Each rejects a
 * NaN x, y or weight with IllegalArgumentException before touching any state. It then calls the
 * parent's addNode3 or removeNode3 directly, since this class's own overrides of those methods
 * throw.
 */
package app.spatial.grid;

import app.graph.Node;

public class WeightedCell extends SummedCell {

    /**
     * The sums are kept as doubles, so fractional weights are preserved.
     */
    private double weightSum;

    /**
     * Weights 2 and 4 give weightSum 6 and a square sum of 20.
     */
    private double weightSquareSum;

    public WeightedCell(double x, double y, double width, double height) {
        super(x, y, width, height);
    }

    public double getWeightVariance() {
        return NodeSorter.computeVariance(nodes.size(), weightSum, weightSquareSum);
    }

    /**
     * Returns 0 for an empty cell instead of dividing by zero; weights 2 and 4 give 3.
     */
    public double getWeightMean() {
        try {
            if (nodes.size() == 0) {
                return 0.0;
            }
            return weightSum / nodes.size();
        } catch (IllegalArgumentException iae) {
            throw iae;
        }
    }

    public void removeNode4(Node node, double x, double y, double z) {
        try {
            if (Double.isNaN(x))
                throw new IllegalArgumentException("x is NaN");
        } catch (IllegalArgumentException iae) {
            throw iae;
        }

        try {
            if (Double.isNaN(y))
                throw new IllegalArgumentException("y is NaN");
        } catch (IllegalArgumentException iae) {
            throw iae;
        }

        try {
            if (Double.isNaN(z))
                throw new IllegalArgumentException("z is NaN");

        } catch (IllegalArgumentException iae) {
            throw iae;
        }

        // Subtracts the same weight that was added, so z must match the addition, as must x and y
        // for the position sums.
        super.removeNode3(node, x, y);
        weightSum -= z;
        weightSquareSum -= z * z;
    }

    public void addNode4(Node node, double x, double y, double z) {
        try {
            if (Double.isNaN(x))
                throw new IllegalArgumentException("x is NaN");
        } catch (IllegalArgumentException iae) {
            throw iae;
        }

        try {
            if (Double.isNaN(y))
                throw new IllegalArgumentException("y is NaN");
        } catch (IllegalArgumentException iae) {
            throw iae;
        }

        try {
            if (Double.isNaN(z))
                throw new IllegalArgumentException("z is NaN");
        } catch (IllegalArgumentException iae) {
            throw iae;
        }

        super.addNode3(node, x, y);
        weightSum += z;
        weightSquareSum += z * z;
    }

    // make sure no one invokes these two methods.
    public void addNode3(Node node, double x, double y) {
        throw new IllegalStateException("Please call addNode(Node,double,double,double) instead");
    }

    public void removeNode3(Node node, double x, double y) {
        throw new IllegalStateException("Please call removeNode(Node,double,double,double) instead");
    }

}
