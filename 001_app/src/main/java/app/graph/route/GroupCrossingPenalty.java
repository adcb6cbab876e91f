/*
 * Penalizes route steps whose boxes reach group nodes that the edge has no reason to touch.
 * setContext stores the grouping from the layout context. prepare then runs for each edge step: it
 * reads the weight, turns the stage on only when the weight is positive, and records the edge's
 * source and target payloads and the bounds of the step's node and edge segments. computePenalty
 * and applyPenalties compare the group-node lists stored on boxes against those values and add the
 * weight at most once. clearState drops the stored references.
 */
package app.graph.route;

import app.geom.Rect;
import app.graph.Node;
import app.layout2.routing.GroupingTree;
import java.util.ArrayList;
import java.util.List;

/**
 * Penalizes candidate segments that cross group boundaries.
 */
class GroupCrossingPenalty extends LayoutStage {

  /**
   * Pads node bounds on every side so that a rectangle only touching a node's border still counts
   * as intersecting it.
   */
  private static final double EPSILON = 1e-6;

  /**
   * Decides which nodes in a group-node list count as group nodes; set in setContext and nulled in
   * clearState.
   */
  private GroupingTree edgeFilter;
  private boolean active;

  /**
   * Compared by identity against group nodes, so the edge's own source and target can be exempted
   * from the penalty.
   */
  private Object enterNode;
  private Object exitNode;
  /**
   * A group node whose padded bounds meet enterRect counts as entered, and one meeting exitRect
   * counts as left.
   */
  private Rect enterRect;
  private Rect exitRect;
  /**
   * Weight from the current node's penalty settings; the stage is active only when it is above
   * zero.
   */
  private double penalty;

  protected void clearState() {
    super.clearState();
    enterNode = null;
    exitNode = null;
    enterRect = null;
    exitRect = null;
    this.edgeFilter = null;
  }

  protected void setContext(LayoutContext context) {
    super.setContext(context);
    this.edgeFilter  = context.getGrouping();
  }

  /**
   * Must run before computePenalty or applyPenalties for each step. With a weight of zero or below
   * it returns before reading the request, and both penalty methods then return without adding
   * anything.
   */
  protected void prepare(EdgeStep step) {
    super.prepare(step);

    penalty = step.getCurrentNode().getPenaltySettings().getWeight();
    active = penalty > 0.0;

    if (!active) {
      return;
    }

    final EdgeRouteRequest request = step.getRequest();
    enterNode = request.getSourceItem().getPayload();
    exitNode = request.getTargetItem().getPayload();
    enterRect = step.getNodeSegment().getBounds();
    exitRect = step.getEdgeSegment().getBounds();
  }

  /**
   * Calculate the penalty for the data.
   *
   * @param node RouteNode
   * @return double
   */
  protected double computePenalty(RouteNode node) {

    // Also yields 0 once the search engine already contains the layout's root node.
    if (!active || getContext().getSearchEngine().contains(getLayout().getRootNode())) {
      return 0.0;
    }
    // The local shadows the field. The weight is added at most once even when both boxes cross, so
    // a weight of 5 gives 5, not 10.
    double penalty = 0.0;
    if (node.getAnchor() != null) {
      final EdgeData v1 = node.getBox();
      final EdgeData v2 = node.getAnchor().getBox();
      final boolean cross1 = crossesGroup(v1);
      final boolean cross2 = crossesGroup(v2);
      if (cross2 || cross1) {
        penalty += this.penalty;
      }
    }
    return penalty;
  }

  void applyPenalties(
      RouteNode node,
      EdgeData data,
      CandidatePoint[] validPoints,
      EdgeSegment[] edgeSegments,
      double[] segments,
      double[] segmentLength) {
    if (!active) {
      reportPenalty("punish group node crossing", 0.0, false);
      return;
    }
    double initialPenalty = 0.0;
    if (crossesGroupBoundary(node, data)) {
      initialPenalty = this.penalty;
    }
    // Every entry of segments gets the same value; with no crossing the array is left as passed
    // in.
    if (initialPenalty > 0.0) {
      java.util.Arrays.fill(segments, initialPenalty);
    }

    reportPenalty("punish group node crossing", initialPenalty, false);
  }

  private boolean crossesGroup(EdgeData data) {
    // A listed group node counts as crossed unless it is the source payload or its padded bounds
    // meet enterRect.
    for (Node node : (List<Node>) getGroupEdges(data)) {
      boolean acceptNode = this.edgeFilter.isGroupNode(node);
      if (acceptNode && node != enterNode && !entersGroup(node)) {
        return true;
      }
    }
    return false;
  }

  private boolean crossesGroupBoundary(RouteNode node, EdgeData data) {
    final List nodes1 = getGroupEdges(node.getBox());
    final List nodes2 = getGroupEdges(data);

    // Group nodes listed only for data are being reached; any of them not touching exitRect is a
    // crossing.
    List edges = routedEdgesOnlyIn(nodes1, nodes2);
    if (edges != null) {
      final int size = edges.size();
      for (int i = 0; i < size; ++i) {
        final Node e = (Node) edges.get(i);
        if (!leavesGroup(e)) {
          return true;
        }
      }
    }
    // Group nodes listed only for the node's box are being left. One counts only when it touches
    // exitRect and is neither the source nor, if it also touches enterRect, the target.
    edges = routedEdgesOnlyInOther(nodes1, nodes2);
    if (edges != null) {
      final int size = edges.size();
      for (int i = 0; i < size; ++i) {
        final Node e = (Node) edges.get(i);
        final boolean entering = entersGroup(e);
        final boolean leaving = leavesGroup(e);
        final boolean allowedLeaving = (leaving && e == enterNode) || (entering && e == exitNode);
        if (!(!leaving || allowedLeaving)) {
          return true;
        }
      }
    }
    return false;
  }

  private boolean leavesGroup(Node e) {
    return intersectsBounds(exitRect, e);
  }

  private boolean entersGroup(Node e) {
    return intersectsBounds(enterRect, e);
  }

  /**
   * Example: a node at (10,10) of size 5x5 becomes (10-1e-6, 10-1e-6) of size 5+2e-6, so a
   * rectangle starting at x = 15 still meets it.
   */
  private boolean intersectsBounds(Rect peek, Node e) {
    final Rect bounds = this.getContext().getGraph().getNodeBounds(e);

    final Rect enlarged =
        new Rect(
            bounds.getX() - EPSILON,
            bounds.getY() - EPSILON,
            bounds.getWidth() + 2 * EPSILON,
            bounds.getHeight() + 2 * EPSILON);
    return enlarged.intersects(peek);
  }

  /**
   * Returns null, not an empty list, when nothing qualifies, so callers test for null. Membership
   * uses List.contains, and the result keeps the order of edges2.
   */
  private List routedEdgesOnlyIn(List edges1, List edges2) {
    List result = null;
    final int size = edges2.size();
    for (int i = 0; i < size; ++i) {
      final Node edge = (Node) edges2.get(i);
      if (edgeFilter.isGroupNode(edge) && !edges1.contains(edge)) {
        if (result == null) {
          result = new ArrayList();
        }
        result.add(edge);
      }
    }
    return result;
  }

  private List routedEdgesOnlyInOther(List edges1, List edges2) {
    List result = null;
    final int size = edges1.size();
    for (int i = 0; i < size; ++i) {
      final Node edge = (Node) edges1.get(i);
      if (edgeFilter.isGroupNode(edge) && !edges2.contains(edge)) {
        if (result == null) {
          result = new ArrayList();
        }
        result.add(edge);
      }
    }
    return result;
  }

  private List getGroupEdges(EdgeData data) {
    return (List) data.getAttribute(PropertyKeys.GROUP_NODES);
  }

}
