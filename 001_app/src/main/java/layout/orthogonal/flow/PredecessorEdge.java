/*
 * Weighted link from a source LinkNode to a target LinkNode; all three values are set once at
 * construction and cannot change.
 */
package layout.orthogonal.flow;

class PredecessorEdge {
    private final LinkNode source;
    private final LinkNode target;
    private final int weight;

    PredecessorEdge(LinkNode source, LinkNode target, int weight) {
        this.source = source;
        this.target = target;
        this.weight = weight;
    }

    public LinkNode getSource() {
        return source;
    }

    public LinkNode getTarget() {
        return target;
    }

    public int getWeight() {
        return weight;
    }
}
