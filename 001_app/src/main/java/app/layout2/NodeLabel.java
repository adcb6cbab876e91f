/*
 * Node label that adds a LabelModel strategy and display text to the inherited bounds and user
 * data; getOutline returns the strategy.
 */
package app.layout2;

public class NodeLabel extends LabelHolder implements GraphSource {
    private LabelModel strategy;
    private String text;

    public NodeLabel() {
    }

    public LabelModel getOutline() {
        return this.strategy;
    }

    public void setStrategy(LabelModel strategy) {
        this.strategy = strategy;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
