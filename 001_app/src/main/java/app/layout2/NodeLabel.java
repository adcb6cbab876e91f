package app.layout2;

/**
 * Node label that keeps the strategy used to place it, returned by getOutline.
 */
public class NodeLabel extends LabelHolder implements GraphSource {
    private LabelModel strategy;

    public NodeLabel() {
    }

    public LabelModel getOutline() {
        return this.strategy;
    }

    public void setStrategy(LabelModel strategy) {
        this.strategy = strategy;
    }
}
