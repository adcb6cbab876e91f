/*
 * Adds a node crossing penalty to route moves that pass into or out of nodes. Every EdgeData
 * carries a list of nodes under NODE_EDGES. A crossing is judged by comparing two such lists, and
 * nodes in the grouping tree are ignored. prepare reads the penalty and keeps the bounds of the
 * step's edge segment. applyPenalties charges every candidate of a crossing move, computePenalty
 * charges a revisited node against its anchor, and computeCost gives a weighted heuristic for
 * boxes that lie outside the current edge.
 */
package app.graph.route;

import app.geom.Distance;
import app.geom.Rect;
import app.graph.Node;
import app.layout2.Router;
import app.layout2.routing.GroupingTree;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

class ReRouteStage extends LayoutStage
{
  private static final double EPSILON = .000001d;
  /**
   * Set only when enabled; inCrossingArea tests nodes against it.
   */
  private Rect crossingBox;
  private boolean enabled;
  private double penalty;
  /**
   * Nodes in this tree are skipped by both node searches.
   */
  private GroupingTree grouping;

  protected void clearState()
  {
    super.clearState();
    crossingBox = null;
    grouping = null;
  }

  protected void setContext(LayoutContext ctx)
  {
    super.setContext(ctx);
    grouping = ctx.getGrouping();
  }

  protected void prepare(EdgeStep step)
  {
    super.prepare(step);
    penalty = step.getCurrentNode().getPenaltySettings().getNodeCrossingPenalty();
    enabled = penalty > 0;
    if (enabled)
    {
      crossingBox = step.getEdgeSegment().getBounds();
    }
  }

  /**
   * Compares the anchor's node list with this node's list and charges the penalty once on a
   * crossing; a node without an anchor costs nothing.
   */
  protected double computePenalty(RouteNode revisit)
  {
    if (!enabled)
    {
      return 0;
    }
    double cost = 0;
    if (revisit.getAnchor() != null)
    {
      EdgeData topEdge = revisit.getBox();
      List nextEdges = getEdgeList(revisit.getAnchor().getBox());
      List pathEdges = getEdgeList(topEdge);

      if (isCrossing(revisit.getAnchor(), nextEdges, pathEdges))
      {
        cost += penalty;
      }
    }
    return cost;
  }

  void applyPenalties(RouteNode node, EdgeData edge, CandidatePoint[] points, EdgeSegment[] segments,
      double[] penaltyMap, double[] heuristicsMap)
  {
    if (!enabled)
    {
      reportPenalty("punish node crossing", 0, false);
      return;
    }
    double penalty1 = 0;
    if (crossesBoundary(node, edge))
    {
      penalty1 = penalty;
    }
    if (penalty1 > 0)
    {
      // The crossing depends only on the node and the edge, not on the candidate, so every
      // candidate gets the same cost.
      Arrays.fill(penaltyMap, penalty1);
    }
    reportPenalty("punish node crossing", penalty1, false);
  }

  protected double computeCost(RouteNode revisit)
  {
    EdgeStep layout = getLayout();
    LabelGrid hints = layout.getHints();

    double cost = 0;
    // Only boxes outside the current edge with a positive hint weight count.
    if (!layout.containsEdge(revisit.getBox()) && hints.hasPositiveWeight(revisit.getBox()))
    {
      LayoutBounds settings = layout.getCurrentNode().getPenaltySettings();
      // The penalty must reach both limits; for example, a penalty of 5 with limits 2 and 4 gives
      // 5 times the weight, while limits 2 and 8 give 0.
      if (penalty >= settings.getLowerLimit() && penalty >= settings.getUpperLimit())
      {
        int weight = hints.weightOf(revisit.getBox());
        cost = penalty * weight;
      }
    }
    if (cost > 0)
    {
      reportDebug("HEUR node crossing penalty", cost, true);
    }
    return cost;
  }

  private boolean crossesBoundary(RouteNode node, EdgeData edge)
  {
    return isCrossing(node, getEdgeList(node.getBox()), getEdgeList(edge));
  }

  private boolean isCrossing(RouteNode node, List candidateNodes, List pathNodes)
  {
    LabelGrid hints = this.getLayout().getHints();
    // When every node on the path list is blocked there is no crossing; a null or empty list does
    // not count as all blocked.
    if (hints.allBlocked(pathNodes))
    {
      return false;
    }
    Node candidate1 = findFirstOutside(candidateNodes, pathNodes);
    if (candidate1 != null)
    {

      // A node found only on the path list is a crossing for a node that is not fixed. For a fixed
      // node it is a crossing unless it is the target or has a crossable neighbour.
      boolean crossing = !node.isFixed() || !candidate1.equals(getLayout().getRequest().getTargetItem().getPayload())
          && !hasCrossableNeighbour(candidate1);
      if (crossing)
      {
        return true;
      }
    }
    Node candidate2 = findFirstInside(candidateNodes, pathNodes);
    if (candidate2 != null)
    {
      // A node found only on the candidate list lets a non-fixed node pass. A fixed node passes
      // only when that node lies outside the crossing box and has no crossable neighbour.
      boolean allowed = !node.isFixed() || (!inCrossingArea(candidate2) && !hasCrossableNeighbour(candidate2));
      if (allowed)
      {
        return false;
      }
      // Otherwise the move is a crossing only when allSegmentsOutside holds.
      if (allSegmentsOutside(node))
      {
        return true;
      }
    }
    return false;
  }

  private boolean allSegmentsOutside(RouteNode node)
  {
    boolean isNodeOutside = true;
    boolean isEdgeOutside = true;
    // Walks back through the anchors, and-ing whether each box is a node and whether it is an edge
    // of the layout, and stops once both flags are false. The result is true when some box is not
    // a contained node and some box is not a contained edge.
    for (RouteNode current = node; (isNodeOutside || isEdgeOutside) && current != null; current = current.getAnchor())
    {
      isNodeOutside &= getLayout().containsNode(current.getBox());
      isEdgeOutside &= getLayout().containsEdge(current.getBox());
    }
    return !isNodeOutside && !isEdgeOutside;

  }

  private boolean inCrossingArea(Node nodeId)
  {
    return overlapsCrossing(crossingBox, nodeId);
  }

  private boolean overlapsCrossing(Rect area, Node nodeId)
  {
    Rect nodeBounds = getContext().getGraph().getNodeBounds(nodeId);
    // Grows the bounds by EPSILON on each side, so a node that only touches the area still counts.
    Rect margin = new Rect(nodeBounds.getX() - EPSILON, nodeBounds.getY() - EPSILON,
        nodeBounds.getWidth() + 2 * EPSILON, nodeBounds.getHeight() + 2 * EPSILON);
    return margin.intersects(area);
  }

  /**
   * True when the looked-up point of any candidate router lies inside the node's bounds.
   */
  private boolean hasCrossableNeighbour(Node node)
  {
    PathTable table = getLayout().getRequest().getRouteOwner();
    List edges = table.getCandidates(false);
    if (!edges.isEmpty())
    {
      Rect nodeBounds = getContext().getGraph().getNodeBounds(node);
      for (Iterator itEdge = edges.iterator(); itEdge.hasNext();)
      {
        Distance point = table.lookupPoint((Router) itEdge.next(), false);
        if (nodeBounds.contains(point))
        {
          return true;
        }
      }
    }
    return false;
  }

  private Node findFirstOutside(List candidateNodes, List pathNodes)
  {
    // Path order decides which node is returned.
    for (Iterator it = pathNodes.iterator(); it.hasNext();)
    {
      Node pathNode = (Node) it.next();
      if (grouping.contains(pathNode))
      {
        continue;
      }
      if (!candidateNodes.contains(pathNode))
      {
        return pathNode;
      }
      // A path node that is also on the candidate list is still returned when it is not the source
      // node and the candidate list holds the source node.
      Object sourceNode = getLayout().getRequest().getSourceItem().getPayload();
      if (pathNode == sourceNode)
      {
        continue;
      }
      if (!candidateNodes.contains(sourceNode))
      {
        continue;
      }
      return pathNode;
    }
    return null;
  }

  private Node findFirstInside(List candidateNodes, List pathNodes)
  {
    for (Iterator it = candidateNodes.iterator(); it.hasNext();)
    {
      Node pathNode = (Node) it.next();
      if (grouping.contains(pathNode))
      {
        continue;
      }
      if (!pathNodes.contains(pathNode))
      {
        return pathNode;
      }
    }
    return null;
  }

  private List getEdgeList(EdgeData edge)
  {
    // Reads the node list stored on the edge under NODE_EDGES.
    return (List) edge.getAttribute(PropertyKeys.NODE_EDGES);
  }
}
