package app.layout.organic;

import app.layout.align.AxisLayouter;
import app.layout2.LayoutGraph;
import app.layout2.organic.OrganicParameters;

/**
 * The organic layout as the circular layout's clustering runs it: the GRIP layout of
 * {@link OrganicParameters}, deterministic or not, its preferred edge length (60) scaled by the
 * spacing, the drawing then turned by the orientation in quarter turns.
 */
public class OrganicLayouter {
    private boolean deterministic;
    private byte orientation;
    private double spacing = 1;
    private boolean symmetric;
    private double ratio;
    private double minRadius;
    private double maxRadius = Double.MAX_VALUE;
    private double edgeLength;

    public void setDeterministic(boolean deterministic) {
        this.deterministic = deterministic;
    }

    public void setOrientation(byte orientation) {
        this.orientation = orientation;
    }

    public void setSpacing(double spacing) {
        this.spacing = spacing;
    }

    /**
     * With symmetric set, the drawing is centred on the origin afterwards.
     */
    public void setSymmetric(boolean symmetric) {
        this.symmetric = symmetric;
    }

    /**
     * A random node order is the GRIP layout's non-deterministic mode.
     */
    public void setRandomOrder(boolean randomOrder) {
        this.deterministic = !randomOrder;
    }

    /**
     * The final rounds of the GRIP layout as a share of its initial rounds (0: its own default).
     */
    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    /**
     * The node radius bounds: an edge joins two nodes, so {@link #prepare} keeps the preferred edge
     * length between twice the one and twice the other.
     */
    public void setMinRadius(double minRadius) {
        this.minRadius = minRadius;
    }

    public void setMaxRadius(double maxRadius) {
        this.maxRadius = maxRadius;
    }

    /**
     * Works out the preferred edge length from the spacing and the radius bounds; doLayout without
     * it takes 60 scaled by the spacing.
     */
    public void prepare() {
        edgeLength = Math.min(Math.max(60 * spacing, 2 * minRadius), 2 * maxRadius);
    }

    public void doLayout(LayoutGraph graph) {
        OrganicParameters grip = new OrganicParameters();
        grip.setDeterministic(deterministic);
        grip.setPreferredEdgeLength((int) Math.max(1, Math.round(edgeLength > 0 ? edgeLength : 60 * spacing)));
        if (ratio > 0)
            grip.setFinalRounds((int) Math.max(1, Math.round(grip.getInitialRounds() * ratio)));
        grip.doLayout(graph);
        if (symmetric) {
            java.awt.geom.Rectangle2D box = app.layout2.LayoutUtil.boundsOf(graph, graph.nodes());
            for (app.graph.NodeIterator it = graph.nodes(); it.hasCurrent(); it.next())
                graph.moveNode(it.node(), -box.getCenterX(), -box.getCenterY());
        }
        if (orientation % 4 != 0) {
            AxisLayouter turn = new AxisLayouter();
            turn.setMode(2);
            turn.setRotation(90 * (orientation % 4));
            turn.doLayout(graph);
        }
    }
}
