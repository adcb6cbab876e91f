package app.layout.chart;

import app.graph.Arc;

/**
 * The label solving a {@link LabelPlacer} checks the port candidates against: each edge's label
 * placement and the label candidates at its ends (the source end's first, the target end's last).
 */
interface LabelSolver {
    LabelPlacement placementFor(Arc arc);

    LabelCandidate[] candidatesFor(Arc arc);
}
