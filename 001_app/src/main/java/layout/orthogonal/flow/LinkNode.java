package layout.orthogonal.flow;

import app.sweep.PortSide;

/**
 * One corner of a face boundary in the rule-based reduction of the compaction: the edge (a group
 * of segments) it comes from and the one it goes on to, its kind (0 a convex corner, 1 a reflex
 * one), the side its edge runs to, the part (1 inside a run, 2 at its end) and the size it
 * stands for.
 */
public class LinkNode {
    private final Edge sourceEdge;
    private final Edge endEdge;
    private final int kind;
    private final PortSide side;
    private final int part;
    private double size;
    /**
     * Set while the corner may still be reduced.
     */
    boolean ready = true;
    /**
     * Set while the corner takes part in a match.
     */
    boolean marked;

    public LinkNode(Edge sourceEdge, Edge endEdge, int kind, PortSide side, int part) {
        this(sourceEdge, endEdge, kind, side, part, 0);
    }

    public LinkNode(Edge sourceEdge, Edge endEdge, int kind, PortSide side, int part, double size) {
        this.sourceEdge = sourceEdge;
        this.endEdge = endEdge;
        this.kind = kind;
        this.side = side;
        this.part = part;
        this.size = size;
    }

    public Edge getSourceEdge() {
        return sourceEdge;
    }

    public Edge getFrom() {
        return sourceEdge;
    }

    public Edge getEndEdge() {
        return endEdge;
    }

    public Edge getTo() {
        return endEdge;
    }

    public int getKind() {
        return kind;
    }

    public PortSide getSide() {
        return side;
    }

    public int getPart() {
        return part;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    /**
     * The cost of reducing the corner: its size.
     */
    public double getCost() {
        return size;
    }

    /**
     * True when the corner comes from and goes on to one and the same edge.
     */
    public boolean isLinked() {
        return sourceEdge == endEdge;
    }

    /**
     * True at the end of a run.
     */
    public boolean isPaired() {
        return part == 2;
    }
}
