package app.layout2;

/**
 * The bundling settings of a tree reduction or a radial layout: the cost of the edges without one
 * of their own (graph attribute {@link #EDGE_COST_KEY}: edge to {@link EdgeCost}) and how strongly
 * bundled edges are drawn together (0 straight, 1 along the bundle), and the quality of the
 * bundling (0 fast, 1 best).
 */
public class LayoutOptions {
    public static final Object EDGE_COST_KEY = "app.layout2.LayoutOptions.EDGE_COST_KEY";

    private EdgeCost defaultCost = new EdgeCost(false);
    private double bundlingStrength = 0.99;
    private double quality = 1;

    public EdgeCost getDefaultCost() {
        return defaultCost;
    }

    public void setDefaultCost(EdgeCost defaultCost) {
        this.defaultCost = defaultCost;
    }

    public double getBundlingStrength() {
        return bundlingStrength;
    }

    public void setBundlingStrength(double bundlingStrength) {
        this.bundlingStrength = bundlingStrength;
    }

    public double getQuality() {
        return quality;
    }

    public void setQuality(double quality) {
        this.quality = quality;
    }
}
