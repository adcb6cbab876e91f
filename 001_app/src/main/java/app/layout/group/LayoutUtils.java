/*
 * Static helpers for the grouping stages. They cover direction intervals with a fallback for zero
 * or equal inputs, node radii from node bounds, centroids, the largest edge radius around a node
 * set, and the choice of an ordering attribute for a group. Their loops read
 * LinearLayouter.stopFlag once and return early when it is set.
 */
package app.layout.group;

import java.util.HashSet;

import app.geom.Bounds;
import app.geom.Distance;
import app.geom.Interval;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;
import app.layout.organic.OrganicGraph;

class LayoutUtils {
  /**
   * Returned in place of an interval built from a zero or repeated point.
   */
  private static final Interval DEFAULT_OFFSET = new Interval(0d, -1d);

  private LayoutUtils() {}

  /**
   * A base of (0, 0) yields DEFAULT_OFFSET instead of a new Interval.
   */
  static Interval pointOf(Distance base) {
    if (base.getX() == 0 && base.getY() == 0) {
      return DEFAULT_OFFSET;
    }

    return new Interval(base);
  }

  /**
   * Identical points, such as (3, 4) and (3, 4), give DEFAULT_OFFSET.
   */
  static Interval pointBetween(Distance base, Distance other) {
    if (base.getX() == other.getX() && base.getY() == other.getY()) {
      return DEFAULT_OFFSET;
    }

    return new Interval(base, other);
  }

  static double getLayoutSpacing(OrganicGraph g) {
    return g.getSpacing();
  }

  /**
   * Uses the diagonal of the node's bounds; a 30 by 40 node, for example, gives 50.
   */
  static double getNodeRadius(LayoutGraph g, Node v) {
    Bounds r = g.getNodeSize(v);
    double w = r.getWidth();
    double h = r.getHeight();

    return Math.sqrt(w * w + h * h);
  }

  /**
   * Starts at 0, so an empty bundle gives 0; with stop set, the first node's radius is returned.
   */
  static double getMaxRadius(LayoutGraph g, Bundle nodes) {
    int stop = LinearLayouter.stopFlag;

    double result = 0;

    for (NodeIterator it = nodes.newCursor(); it.hasCurrent(); it.next()) {
      double radius = getNodeRadius(g, it.getFirst());
      if (stop != 0) {
        return radius;
      }
      if (radius > result) {
        result = radius;
      }

      if (stop != 0) {
        break;
      }
    }

    return result;
  }

  /**
   * Returns null for an exhausted iterator and otherwise the mean center: centers (0, 0) and (10,
   * 4) give (5, 2). The iterator is consumed, and with stop set the first center is returned
   * unchanged.
   */
  static Distance centroidOf(NodeIterator nodes, LayoutGraph g) {
    int stop = LinearLayouter.stopFlag;
    if (!nodes.hasCurrent()) {
      return null;
    }

    double centroidx = 0;
    double centroidy = 0;
    int count = 0;

    for (; nodes.hasCurrent(); nodes.next()) {
      Distance center = g.getCenter(nodes.getFirst());

      if (stop != 0) {
        return center;
      }

      centroidx += center.getX();
      centroidy += center.getY();

      count++;
      if (stop != 0) {
        break;
      }
    }

    return new Distance(centroidx / count, centroidy / count);
  }

  // returns the largest edge radius found at the given nodes, but at least
  // the base radius. If minNodes is true, only edges between the given
  // nodes are taken into account.
  static double getMaxSpacingFor(OrganicGraph graph, LayoutGraph g, Bundle nodes, boolean minNodes) {
    int stop = LinearLayouter.stopFlag;

    // Edges with no entry in the radius attribute are skipped, so the result never falls below the
    // base radius; base 20 with radii 15 and 35 gives 35.
    double maxEdgeRadius = graph.getBaseRadius();

    Attributes edgeLengths = g.getAttribute(OrganicGraph.EDGE_RADIUS_KEY);
    if (edgeLengths != null) {
      // The set is built only for minNodes, because only that branch checks opposite endpoints.
      HashSet allNodes = minNodes ? new HashSet(nodes) : null;

      for (NodeIterator it = nodes.newCursor(); it.hasCurrent(); it.next()) {
        Node v = it.getFirst();
        for (ArcIterator eit = v.newLinkedCursor(); eit.hasCurrent(); eit.next()) {
          Arc arc = eit.getNode();

          if (stop != 0) {
            return maxEdgeRadius;
          }

          if (edgeLengths.get(arc) == null) {
            continue;
          }

          // with minNodes, edges leading out of the given nodes are skipped
          if (minNodes && !allNodes.contains(arc.opposite(v))) {
            continue;
          }

          double radius = edgeLengths.getDouble(arc);
          maxEdgeRadius = Math.max(maxEdgeRadius, radius);
        }

        if (stop != 0) {
          break;
        }
      }
    }

    return maxEdgeRadius;
  }

  /**
   * A group with more than one node gets level ranks; a group with zero or one node gets type
   * ranks from the group key attribute, or null when there is none.
   */
  static Attributes resolveDataProvider(TreeLayoutStage group) {
    if (group.nodeList.size() > 1) {
      return LevelOrderComparator.computeLevels(group);
    }

    Attributes map = group.graphInfo.getAttribute(CoreLayouter.GROUP_KEY);
    return map == null ? null : NodeTypeComparator.assignTypeRanks(group.graphInfo, map);
  }
}
