package app.layout2;

/**
 * What rerouting an edge that a tree layout left out costs: an active cost asks for the edge to be
 * rerouted around the tree; an inactive one lets the plain router draw it.
 */
public class EdgeCost {
    private final boolean active;

    public EdgeCost(boolean active) {
        this.active = active;
    }

    public EdgeCost(EdgeCost other) {
        this(other.active);
    }

    public boolean isActive() {
        return active;
    }
}
