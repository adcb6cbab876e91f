package app.layout2;

/**
 * The settings of a tree reduction: the cost of the edges without one of their own (graph
 * attribute {@link #EDGE_COST_KEY}: edge to {@link EdgeCost}).
 */
public class LayoutOptions {
    public static final Object EDGE_COST_KEY = "app.layout2.LayoutOptions.EDGE_COST_KEY";

    private EdgeCost defaultCost = new EdgeCost(false);

    public EdgeCost getDefaultCost() {
        return defaultCost;
    }

    public void setDefaultCost(EdgeCost defaultCost) {
        this.defaultCost = defaultCost;
    }
}
