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

    public void setDeterministic(boolean deterministic) {
        this.deterministic = deterministic;
    }

    public void setOrientation(byte orientation) {
        this.orientation = orientation;
    }

    public void setSpacing(double spacing) {
        this.spacing = spacing;
    }

    public void doLayout(LayoutGraph graph) {
        OrganicParameters grip = new OrganicParameters();
        grip.setDeterministic(deterministic);
        grip.setPreferredEdgeLength((int) Math.max(1, Math.round(60 * spacing)));
        grip.doLayout(graph);
        if (orientation % 4 != 0) {
            AxisLayouter turn = new AxisLayouter();
            turn.setMode(2);
            turn.setRotation(90 * (orientation % 4));
            turn.doLayout(graph);
        }
    }
}
