package layout.balanced;

import app.layout2.LayoutGraph;

/**
 * The graph a {@link NodeGroup}'s members are in, and each node's heat by its index.
 */
class HeatLayout {
    LayoutGraph graph;
    double[] heat;
}
