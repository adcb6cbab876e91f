/*
 * Immutable holder of a node, a flipped flag and a distance; because its only constructor is
 * private, instances can be created only from code inside this class.
 */
package layout.ports.placement;

import app.graph.Node;

class Anchor
{
    private final Node node;
    private final boolean flipped;
    private final double distance;

    public Node getNode() {
        return this.node;
    }

    public boolean isFlipped() {
        return this.flipped;
    }

    public double getDistance() {
        return this.distance;
    }

    private Anchor(final Node node, final boolean flipped, final double distance) {
        this.node = node;
        this.flipped = flipped;
        this.distance = distance;
    }
}
