package app.layout2;

/**
 * Whether an edge is bundled: an active cost asks for the edge to be bundled with others (a tree
 * reduction reroutes it around the tree, the radial layout bundles it along its tree); an
 * inactive one lets the plain router draw it.
 */
public class EdgeCost {
    private boolean active;

    public EdgeCost() {
        this(false);
    }

    public EdgeCost(boolean active) {
        this.active = active;
    }

    public EdgeCost(EdgeCost other) {
        this(other.active);
    }

    public boolean isActive() {
        return active;
    }

    public void setEnabled(boolean active) {
        this.active = active;
    }
}
