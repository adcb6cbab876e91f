/*
 * Adds a fixed cost to candidates whose first segment stays inside a box around the source, or
 * whose last segment would end closer to the target than the minimal length. prepare reads the
 * penalty and both minimal lengths for each step, builds the source box from the source bounds
 * grown by the margin and the source spacing, and registers the stage as a segment listener.
 * applyPenalties decides once per expansion whether the source rule is active before handing over
 * to the base class, which then calls computePenaltyAt. addCandidates offers extra candidates that
 * leave the penalized box, and apply sets boundary flags on route nodes.
 */
package app.graph.route;

import app.geom.Rect;
import app.graph.Node;
import app.layout2.LayoutGraph;
import app.layout2.Side;
import app.layout2.Spacing;
import java.util.List;

/** Penalizes first and last segments that are shorter than the minimal segment length. */
class EndSegmentPenalty extends LayoutStage implements SegmentListener, PlacementListener
{
  /**
   * Tolerance passed to the interval overlap tests.
   */
  private static final double EPSILON = .000001d;
  private boolean enabled;
  /**
   * Cost added each time a rule is hit; a value of zero or less disables the stage for the step.
   */
  private double penalty;
  private Spacing sourceSpacing;
  private Spacing targetSpacing;
  private Interval xRange;
  private Interval yRange;
  /**
   * Minimal first segment length, which grows the source box on every side.
   */
  private double margin;
  /**
   * Whether the source rule applies to the current expansion; written by applyPenalties and read
   * by computePenaltyAt.
   */
  private boolean active;
  /**
   * Minimal last segment length; isWithinEndSegment adds one side of the target spacing to it,
   * chosen by the segment's direction.
   */
  private double extent;
  /**
   * Source bounds grown by the margin and the source spacing; null when no source rule was set up.
   */
  private Rect endBox;

  /**
   * Drops the per-step geometry so that a step without a source rule never sees a stale box or
   * stale ranges.
   */
  protected void clearState()
  {
    super.clearState();
    endBox = null;
    xRange = null;
    yRange = null;
    sourceSpacing = null;
    targetSpacing = null;
  }

  protected void onLayoutStart(EdgeStep e)
  {
    super.onLayoutStart(e);
    e.getGraph().addPlacementListener(this);
  }

  protected void prepare(EdgeStep e)
  {
    super.prepare(e);
    LayoutGraph graph = getContext().getGraph();
    EdgeRouteRequest request = e.getRequest();
    if (request.isSourceSide())
    {
      sourceSpacing = Spacing.of(graph, (Node) request.getSourceItem().getNode());
    }
    else
    {
      sourceSpacing = Spacing.NONE;
    }
    if (request.isTargetSide())
    {
      targetSpacing = Spacing.of(graph, (Node) request.getTargetItem().getNode());
    }
    else
    {
      targetSpacing = Spacing.NONE;
    }
    NodeBox settings = e.getCurrentNode();
    penalty = settings.getPenaltySettings().getSegmentLengthPenalty();
    margin = settings.getMinimalFirstSegmentLength();
    extent = settings.getMinimalLastSegmentLength();
    // Enabled only with a positive penalty plus at least one reason to apply: a minimal length, or
    // a spacing other than NONE at either end.
    enabled = penalty > 0 && (margin > 0 || extent > 0 || !Spacing.NONE.equals(sourceSpacing) || !Spacing.NONE
        .equals(targetSpacing));
    if (enabled && e.getRequest().isSourceSide())
    {
      if (margin > 0 || !Spacing.NONE.equals(sourceSpacing))
      {
        Rect rect = e.getRequest().getSourceItem().getBounds();
        // Example: bounds at x=10 with width 20, margin 5, left spacing 2 and right spacing 3 give
        // an xRange of [3, 38].
        xRange = new Interval(rect.getX() - margin - sourceSpacing.left, rect.getX() + rect.getWidth() + margin
            + sourceSpacing.right);
        yRange = new Interval(rect.getY() - margin - sourceSpacing.top, rect.getY() + rect.getHeight() + margin
            + sourceSpacing.bottom);
        endBox = new Rect(xRange.getMin(), yRange.getMin(), xRange.getLength(), yRange.getLength());
      }
      // Registered whenever the stage is enabled on a source-side request, even when no source box
      // was built.
      e.getGraph().addSegmentListener(this);
    }
  }

  protected void onEnter(EdgeStep step)
  {
    super.onEnter(step);
    if (enabled && step.getRequest().isSourceSide())
    {
      step.getGraph().removeSegmentListener(this);
    }
  }

  protected void onExit(EdgeStep step)
  {
    super.onExit(step);
    step.getGraph().removePlacementListener(this);
  }

  protected void onEvent(RoutingEvent event)
  {
    super.onEvent(event);
    if (enabled && getLayout().getRequest().isSourceSide())
    {
      getLayout().getGraph().removeSegmentListener(this);
    }
  }

  protected void onRefresh(EdgeStep step)
  {
    super.onRefresh(step);
    step.getGraph().removePlacementListener(this);
  }

  void applyPenalties(RouteNode prev, EdgeData edge, CandidatePoint[] points, EdgeSegment[] segments, double[] weights,
      double[] penalties)
  {
    if (!enabled)
    {
      reportPenalty("minimal first/last segment length penalty", 0, false);
      return;
    }
    // The source rule needs a built box, a point on the previous node, a source end that is not on
    // the path, a previous node that is not a boundary, and that point lying inside the box.
    this.active = getLayout().getRequest().isSourceSide() && (margin > 0 || !Spacing.NONE.equals(sourceSpacing))
        && prev.getPoint() != null && !isEndOnPath(true) && !prev.isBoundary()
        && CandidatePoint.isInside(endBox, prev.getPoint());
    super.applyPenalties(prev, edge, points, segments, weights, penalties);
  }

  protected double computePenaltyAt(RouteNode prev, EdgeData topEdge, CandidatePoint point, EdgeSegment segment,
      double length)
  {
    double penalty = 0;
    if (active)
    {
      // Kind 1 is penalized when the point's location lies in xRange for a vertical point, or in
      // yRange otherwise.
      if (segment.getKind() == 1)
      {
        if (point.isVertical() ? xRange.contains(point.getLocation()) : yRange.contains(point.getLocation()))
        {
          penalty = this.penalty;
        }
      }
      // Kind 2 is penalized when the point's range overlaps yRange for a vertical point, or xRange
      // otherwise.
      if (segment.getKind() == 2)
      {
        if (point.getRange().overlapsWithin(point.isVertical() ? yRange : xRange, EPSILON))
        {
          penalty = this.penalty;
        }
      }
      // Kind 3 is penalized when the previous node's edge lies wholly inside the source range
      // across the previous point's orientation.
      if (segment.getKind() == 3 && prev.getPoint() != null)
      {
        boolean inside = false;
        EdgeData currentEdge = prev.getEdge();
        if (prev.getPoint().isVertical())
        {
          inside = xRange.contains(currentEdge.getX()) && xRange.contains(currentEdge.getRight());
        }
        else
        {
          inside = yRange.contains(currentEdge.getY()) && yRange.contains(currentEdge.getBottom());
        }
        if (inside)
        {
          penalty = this.penalty;
        }
      }
    }
    // The target rule adds to any source penalty, so a single candidate can cost twice the
    // penalty.
    if (getLayout().getRequest().isTargetSide() && (extent > 0 || !Spacing.NONE.equals(targetSpacing))
        && getLayout().containsEdge(topEdge) && !isEndOnPath(false))
    {
      if (isWithinEndSegment(prev, segment, point))
      {
        penalty += this.penalty;
      }
    }
    reportDebug("minimal first/last segment length penalty", penalty, false);
    return penalty;
  }

  private boolean isWithinEndSegment(RouteNode prev, EdgeSegment segment, CandidatePoint point)
  {
    Side dir = segment.getDirection();
    double curExtent = extent;
    // Moving up adds the bottom spacing, left adds the right spacing, down adds the top spacing,
    // and any other direction adds the left spacing.
    if (Side.UP.equals(dir))
    {
      curExtent += targetSpacing.bottom;
    }
    else if (Side.LEFT.equals(dir))
    {
      curExtent += targetSpacing.right;
    }
    else if (Side.DOWN.equals(dir))
    {
      curExtent += targetSpacing.top;
    }
    else
    {
      curExtent += targetSpacing.left;
    }
    EdgeSegment markerSegment = segment;
    RouteNode mark = prev;
    // skip segments of kind 0 along the path
    while (mark != null && markerSegment != null && markerSegment.getKind() == 0)
    {
      // When the loop ends, mark has moved one node past the node whose segment markerSegment
      // holds.
      markerSegment = mark.getSegment();
      mark = mark.getNext();
    }

    if (mark != null && markerSegment != null)
    {
      switch (markerSegment.getKind())
      {
        case 1:
        case 3:
        {
          EdgeData otherEntity = mark.getEdge();
          Interval range = point.isVertical() ? new Interval(otherEntity.getX(), otherEntity.getRight())
              : new Interval(otherEntity.getY(), otherEntity.getBottom());
          // Too short when the gap from the point plus the edge's own length is below the needed
          // extent; for example, a gap of 4 and a length of 3 against an extent of 10 give 7 < 10,
          // so the candidate is penalized.
          return range.distanceTo(point.getLocation()) + range.getLength() < curExtent;
        }
        case 2:
        {
          CandidatePoint fixedPoint = mark.getPoint();
          return fixedPoint.getRange().distanceTo(point.getLocation()) + fixedPoint.getLength() < curExtent;
        }
        default:
          // Any other segment kind counts as too short.
          return true;
      }
    }
    // When the walk runs off the path, the distance is measured from the layout's node segment
    // instead.
    EdgeData otherEntity = mark != null ? mark.getEdge() : getLayout().getNodeSegment();
    Interval range = point.isVertical() ? new Interval(otherEntity.getX(), otherEntity.getRight())
        : new Interval(otherEntity.getY(), otherEntity.getBottom());
    return range.distanceTo(point.getLocation()) < curExtent;
  }

  private boolean isEndOnPath(boolean source)
  {
    EdgeRouteRequest edge = getLayout().getRequest();
    return source && edge.isSourceOnPath() || !source && edge.isTargetOnPath();
  }

  public void addCandidates(RouteNode prev, EdgeData edge, CandidatePoint cen, List list, EdgeStep step)
  {
    if (!enabled)
    {
      return;
    }
    // The inverse of the candidate's own flag; it chooses which range is tested.
    boolean vertical = !cen.isVertical();
    CandidatePoint barrier = prev.getPoint();
    if (!prev.isBoundary() && barrier != null && (margin > 0 || !Spacing.NONE.equals(sourceSpacing)))
    {
      // When the previous node keeps its side and the location lies inside the box, the candidate
      // is offered merged with the barrier, unless it already covers the barrier's range. A failed
      // merge ends the method, so no shifted candidate is added either.
      if (SideCalculator.sideOf(prev, edge) == prev.getSide()
          && (vertical ? yRange : xRange).contains(cen.getLocation()))
      {
        if (!cen.getRange().containsInterval(barrier.getRange()))
        {
          CandidatePoint result = CandidatePoint.merge(barrier, cen);
          if (result == null)
          {
            return;
          }
          list.add(result);
        }
      }
      // add segment shifted out of penalized range, if candidate overlaps with penalized region
      if (barrier.isVertical() == vertical)
      {
        // Only when the barrier and the candidate share the same orientation flag.
        Interval part = overlapRange(cen.getRange(), vertical ? xRange : yRange);
        if (part != null)
        {
          CandidatePoint result2 = new CandidatePoint(part.getMin(), part.getMax(), cen.getLocation(), cen
              .isVertical());
          list.add(result2);
        }
      }
    }
  }

  /**
   * Returns the part of one that lies on one side of the penalized range, or null when they do not
   * overlap or when one covers that range; for example, [0, 10] against [5, 20] gives [0, 5], and
   * [8, 30] against [5, 20] gives [20, 30].
   */
  private Interval overlapRange(Interval one, Interval penalizedRange)
  {
    Interval part = null;
    if (one.overlapsWithin(penalizedRange, EPSILON) && !one.containsInterval(penalizedRange))
    {
      if (one.getMin() < penalizedRange.getMin())
      {
        part = new Interval(one.getMin(), penalizedRange.getMin());
      }
      else
      {
        part = new Interval(penalizedRange.getMax(), one.getMax());
      }
    }
    return part;
  }

  /**
   * Type 0 leaves the node untouched. Otherwise a missing next node or point clears the flag, and
   * a boundary next node sets it. A next node on the same side with an overlapping point and an
   * empty or missing segment clears it; every other case sets it.
   */
  public void apply(RouteNode node, EdgeStep step, byte type)
  {
    if (type != 0)
    {
      RouteNode mark = node.getNext();
      if (mark == null || mark.getPoint() == null)
      {
        node.setBoundary(false);
        return;
      }
      if (mark.isBoundary())
      {
        node.setBoundary(true);
        return;
      }
      if (mark.getSide() == node.getSide() && mark.getPoint().overlaps(node.getPoint()))
      {
        EdgeSegment segment = mark.getSegment();
        if (segment == null || segment.getCount() <= 0)
        {
          node.setBoundary(false);
          return;
        }
      }
      node.setBoundary(true);
    }
  }

}
