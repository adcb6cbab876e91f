package app.layout.organic;

import java.util.ArrayList;
import java.util.List;

import app.geom.Distance;
import app.graph.Node;
import app.layout2.NodeLayout;

/**
 * A node of the spring network: its box (x and y the upper left corner), whether it is fixed or
 * left out, its springs and the energy they put on it.
 */
class SpringNode {
    private final Node node;
    private final boolean fixed;
    private final boolean excluded;
    private final double strength;
    private double x;
    private double y;
    private final double width;
    private final double height;
    private double energy;
    private final List springs = new ArrayList();

    SpringNode(Node node, boolean fixed, NodeLayout box, double strength, boolean excluded) {
        this.node = node;
        this.fixed = fixed;
        this.excluded = excluded;
        this.strength = strength;
        this.x = box.getX();
        this.y = box.getY();
        this.width = box.getWidth();
        this.height = box.getHeight();
    }

    Node getNode() {
        return node;
    }

    boolean isFixed() {
        return fixed;
    }

    boolean isExcluded() {
        return excluded;
    }

    double getStrength() {
        return strength;
    }

    double getX() {
        return x;
    }

    double getY() {
        return y;
    }

    void setLocation(double x, double y) {
        this.x = x;
        this.y = y;
    }

    double getWidth() {
        return width;
    }

    double getHeight() {
        return height;
    }

    Distance getCenter() {
        return new Distance(x + width / 2, y + height / 2);
    }

    void resetForce() {
        energy = 0;
    }

    void addEnergy(double e) {
        energy += e;
    }

    double getEnergy() {
        return energy;
    }

    void attach(SpringEdge spring) {
        springs.add(spring);
    }

    void clearSprings() {
        springs.clear();
    }

    List getSprings() {
        return springs;
    }

    /**
     * Whether the boxes of the two nodes overlap.
     */
    static boolean overlaps(SpringNode a, SpringNode b) {
        return a.x < b.x + b.width && b.x < a.x + a.width && a.y < b.y + b.height && b.y < a.y + a.height;
    }
}
