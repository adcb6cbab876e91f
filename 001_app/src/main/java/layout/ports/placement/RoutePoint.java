package layout.ports.placement;

import app.geom.DoubleInsets;
import app.graph.Node;

/**
 * The owner of the {@link BlockSpan}s: the layers laid out so far, the sizes and margins of the
 * nodes, and which of two width to height ratios of a block it prefers.
 */
interface RoutePoint {
  Rows state();

  double nodeWidth(Node node);

  double nodeHeight(Node node);

  boolean isBetter(double ratio, double best);

  DoubleInsets marginsOf(Node node);
}
