package app.graph.solver;

/**
 * A constraint of a filter read as a pair of segments: from must stay at least cost below to.
 */
public class Link {
    final Node2 from;
    final Node2 to;
    private final double cost;

    public Link(Node2 from, Node2 to, double cost) {
        this.from = from;
        this.to = to;
        this.cost = cost;
    }

    public Node2 getFrom() {
        return from;
    }

    public Node2 getTo() {
        return to;
    }

    public double getCost() {
        return cost;
    }
}
