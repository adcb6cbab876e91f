package app.partition;

import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;

/**
 * Calcula el índice "centro" de los nodos de un grafo. Se define como el
 * inverso de la suma de las distancias más cortas hasta todos los otros nodos
 * del grafo.
 */
class WeightCalculator {
  /**
   * Calcula el índice centro de los nodos en el grafo a partir de los tamaños de los arcos.
   * Si la suma de distancias de un nodo es 0, se almacena
   * <code>Double.POSITIVE_INFINITY</code>.
   * @param graph el grafo para el cual se calculará la medida centro.
   * @param result mapa donde se almacena el índice de cada nodo.
   * @param sizes tamaño de los arcos.
   * @param cached indicador que se pasa al cálculo de distancias.
   */
  static void computeWeights(
      Graph graph, IntMap result, Attributes sizes, boolean cached) {
    // Flags.STOP_REQUESTED is sampled once at entry. Every later check tests this copy.
    final boolean stop = Flags.STOP_REQUESTED;

    // sizeMap gets one arc size per entry, in arc cursor order. Its length is graph.indexBound().
    double[] sizeMap = new double[graph.edgeCount()];
    int arcCount = 0;
    for (ArcIterator arcit = graph.edges(); arcit.hasCurrent(); arcit.next()) {
      sizeMap[arcCount++] = sizes.getDouble(arcit.getNode());
      if (stop) {
        break;
      }
    }

    int nodeCount = graph.nodeCount();
    // The table is nodeCount by nodeCount, so memory grows quadratically. 1000 nodes need
    // 1,000,000 doubles, about 8 MB.
    double[][] distMap = new double[nodeCount][nodeCount];
    PathUtil.computeDistances(graph, cached, sizeMap, distMap);

    // Row i of distMap is credited to the i-th node of this cursor, so rows must follow node
    // cursor order.
    NodeIterator nodeIterator = graph.nodes();
    for (int row = 0; row != nodeCount; row++) {
      double totalDist = 0;
      for (int column = 0; column != nodeCount; column++) {
        totalDist += distMap[row][column];
        if (stop) {
          return;
        }
      }
      // The index is 1 divided by the row sum: distances 2, 3 and 5 give 0.1. A sum of zero is
      // stored as positive infinity.
      result.setDouble(nodeIterator.getFirst(), (totalDist) == 0.0 ? Double.POSITIVE_INFINITY : 1 / totalDist);
      nodeIterator.next();
      if (stop) {
        return;
      }
    }
  }

  /**
   * Calcula el índice centro de los nodos en el grafo sin medida de arcos. Si la suma de
   * distancias de un nodo es 0, se almacena <code>Double.POSITIVE_INFINITY</code>.
   * @param graph el grafo para el cual se calculará el centro.
   * @param result mapa donde se almacena el índice de cada nodo.
   * @param cached indicador que se pasa al cálculo de distancias.
   */
  static void computeTotals(
      Graph graph, IntMap result, boolean cached) {
    final boolean stop = Flags.STOP_REQUESTED;

    // One buffer of nodeCount entries is passed to computeDistances for every source node. Memory
    // is therefore linear in node count, unlike computeWeights.
    double[] totalSet = new double[graph.nodeCount()];

    NodeIterator nodeIterator = graph.nodes();
    while (nodeIterator.hasCurrent()) {
      Node node = nodeIterator.getFirst();
      double totalDist = 0;

      PathUtil.computeDistances(graph, node, cached, totalSet);

      for (int index = 0; index != graph.nodeCount(); index++) {
        totalDist += totalSet[index];
        if (stop) {
          return;
        }
      }
      result.setDouble(node, totalDist == 0.0 ? Double.POSITIVE_INFINITY : 1 / totalDist);
      nodeIterator.next();
      if (stop) {
        return;
      }
    }
  }
}
