package app.graph.solver;

/**
 * A constraint of a filter read as a pair of segments: from must stay at least cost below to.
 */
public class Link {
    final FilterNode from;
    final FilterNode to;
    private final double cost;

    public Link(FilterNode from, FilterNode to, double cost) {
        this.from = from;
        this.to = to;
        this.cost = cost;
    }

    public FilterNode getFrom() {
        return from;
    }

    public FilterNode getTo() {
        return to;
    }

    public double getCost() {
        return cost;
    }
}
