package app.graph.route2;

import java.util.Comparator;
import java.util.HashSet;

import app.config.ArraySorter;
import app.config.IntMaps;
import app.geom.Distance;
import app.geom.PathPointCursor;
import app.geom.RouteQuery;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import app.partition.Trees;

/**
 * Compares edges by an x coordinate: marked edges use the x coordinate stored for them,
 * all others the center x of their target.
 */
class SeriesParallelSolver implements Comparator {
  private final LayoutGraph layout;
  private final IntMap distances;
  private final CapacityMap selectedFlags;

  /**
   * Creates a new instance and computes the stored x coordinates.
   * @param layout The layout information of the graph.
   * @param decomposed The graph holding the series-parallel decomposition data.
   */
  public SeriesParallelSolver(LayoutGraph layout, Graph decomposed) {
    this.layout = layout;
    this.selectedFlags = IntMaps.newMapView();
    this.distances = IntMaps.newMap();
    assignDistances(layout, decomposed);
  }

  public int compare(final Object o1, final Object o2) {
    final Arc e1 = (Arc) o1;
    final Arc e2 = (Arc) o2;
    return ArraySorter.compare(sortKey(e1), sortKey(e2));
  }

  /**
   * Marked edges sort by their computed x; all others sort by the center x of their target.
   */
  private double sortKey(final Arc edge) {
    return selectedFlags.getBool(edge) ? distances.getDouble(edge) : layout.getCenterX(edge.getTarget());
  }

  /**
   * The first pass marks edges and collects each source once, in order of first appearance. The
   * second pass computes an x for every edge of each collected source.
   */
  private void assignDistances(final LayoutGraph layout, final Graph decomposed) {
    final Attributes nodeDecompositionData = decomposed.getAttributes("y.layout.seriesparallel.SeriesParallelGraph.DECOMPOSITION_NODES_DPKEY");
    final Bundle fan = new Bundle();
    final HashSet sources = new HashSet();
    NodeIterator nodes = Trees.listNodes(decomposed, true).newCursor();
    while (nodes.hasCurrent()) {
      final Node n = nodes.getFirst();
      final EdgeEndpoints deco = (EdgeEndpoints) nodeDecompositionData.get(n.getFirstIn().getSource());
      // kind 2: mark the edge that directly connects the endpoints and remember its source once
      if (deco.getKind() == 2) {
        final Arc e = deco.getSource().findEdge(deco.getTarget());
        selectedFlags.set(e, true);
        if (sources.add(deco.getSource())) {
          fan.add(deco.getSource());
        }
      }
      nodes.next();
    }

    nodes = fan.newCursor();
    while (nodes.hasCurrent()) {
      final Node n = nodes.getFirst();
      // smallest center y among the targets of unmarked edges
      double maxY = Double.MAX_VALUE;
      ArcIterator adj = n.outEdges();
      while (adj.hasCurrent()) {
        final Arc e = adj.getNode();
        if (!selectedFlags.getBool(e)) {
          maxY = Math.min(maxY, layout.getCenterY(e.getTarget()));
        }
        adj.next();
      }

      adj = n.outEdges();
      while (adj.hasCurrent()) {
        final Arc e = adj.getNode();
        final RouteQuery li = layout.getEdgeRoute(e);
        double bestX = layout.getCenterX(e.getTarget());
        Distance last = null;
        final PathPointCursor plc = li.cursor();
        // x coordinate at which the route reaches maxY
        while (plc.hasNext()) {
          final Distance curr = plc.current();
          // An exact hit on maxY updates bestX but does not stop the walk, so a later hit or
          // crossing overrides it.
          if (curr.getY() == maxY) {
            bestX = curr.getX();
          }
          if (last != null) {
            final Distance first = last.getY() < curr.getY() ? last : curr;
            final Distance second = last.getY() > curr.getY() ? last : curr;
            final double firstX = first.getX();
            final double firstY = first.getY();
            final double secondX = second.getX();
            final double secondY = second.getY();
            // Only a strict crossing interpolates, and it ends the walk. Points (0, 0) and (10,
            // 20) with maxY 5 give 0 + 5 / (20 / 10) = 2.5. A vertical segment gives its x
            // directly.
            if (firstY < maxY && secondY > maxY) {
              if (secondX != firstX) {
                bestX = firstX + (maxY - firstY) / ((secondY - firstY) / (secondX - firstX));
                break;
              }
              bestX = firstX;
              break;
            }
          }
          last = curr;
          plc.next();
        }
        // Stored for unmarked edges too, but sortKey reads it only for marked ones.
        distances.setDouble(e, bestX);
        adj.next();
      }
      nodes.next();
    }
  }
}
