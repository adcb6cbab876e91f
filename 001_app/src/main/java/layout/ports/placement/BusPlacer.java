package layout.ports.placement;

import app.graph.Node;
import app.layout2.LayoutGraph;

/**
 * Places the components of a bus one after the other into one list of layers
 * ({@link BusLayerPacker}), aiming at a drawing whose width to height ratio is the given one.
 */
class BusPlacer {
  private final LayoutGraph graph;
  private final double ratio;

  BusPlacer(LayoutGraph graph, double ratio) {
    this.graph = graph;
    this.ratio = ratio;
  }

  static LayoutGraph getGraph(BusPlacer placer) {
    return placer.graph;
  }

  static double getNodeWidth(BusPlacer placer, Node node) {
    return placer.graph.getNodeWidth(node);
  }

  static double getNodeHeight(BusPlacer placer, Node node) {
    return placer.graph.getNodeHeight(node);
  }

  /**
   * Whether a drawing of the first width to height ratio comes nearer the wanted ratio than one of
   * the second: 2 and 0.5 are as far from 1.
   */
  static boolean isBetterRatio(BusPlacer placer, double ratio, double best) {
    return Math.abs(Math.log(ratio / placer.ratio)) < Math.abs(Math.log(best / placer.ratio));
  }
}
