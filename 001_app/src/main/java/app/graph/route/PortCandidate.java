/*
 * Immutable record that pairs a node with a point and a distance, all given at construction;
 * nothing here computes the distance.
 */
package app.graph.route;

import app.geom.Distance;
import app.graph.Node;

class PortCandidate {

    private final Node port;
    private final Distance point;
    private final double distance;

    PortCandidate(Node node, Distance point, double distance) {
        this.port = node;
        this.point = point;
        this.distance = distance;
    }

    public double getDistance() {
        return this.distance;
    }

    public Node getPort() {
        return this.port;
    }

    public Distance getPoint() {
        return this.point;
    }
}
