package app.layout.chart;

import app.geom.Distance;
import app.config.SkipList;
import app.config.TreeNode;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import app.layout2.NodeLayout;
import app.layout2.keys.Constants;
import app.partition.Flags;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Abstract base class with functionality for sweep line based routing.
 */
abstract class SweepRouter {

  /**
   * The router context. Contains the settings used for the sweep.
   */
  private final RouterContext context;

  /**
   * Offset added to the sweep limit.
   */
  private static final double MARGIN = 5.0d;

  /**
   * Boolean to distinguish between horizontal and vertical scan.
   */
  private boolean horizontal;

  /**
   * Bounds of the graph including margins.
   */
  private Rectangle2D bounds;

  /**
   * List of all SweepEvents, sorted by position.
   */
  private ArrayList segments;

  /**
   * Creates a new SweepRouter.
   * @param context the router context for minimal distance and other settings.
   */
  protected SweepRouter(RouterContext context) {
    super();
    this.context = context;
  }

  /**
   * Does the sweep process and emits the uncovered areas that were found.
   * @param layout the layout to perform the sweep on
   * @param horizontal Boolean to distinguish between horizontal and vertical scan.
   * @param bounds Bounds of the graph including margins.
   * @param nodes All graph nodes.
   * @param arcs All graph edges.
   */
  private void sweepRoute(LayoutGraph layout, boolean horizontal, Rectangle2D bounds, NodeIterator nodes, ArcIterator arcs) {
    // Both iterators are rewound first because they may arrive positioned anywhere, and their
    // sizes are read before any sweep state is touched.
    nodes.rewind();
    arcs.rewind();

    // With no nodes and no arcs there is nothing to block, so no spans are emitted, not even the
    // full bounds.
    if (nodes.size() == 0 && arcs.size() == 0) {
      // nothing to do
      return;
    }

    // Will contain the borders of the nodes, the edge paths, and the bounds
    this.segments =
      new ArrayList((nodes.size() * 2 + arcs.size() + 2) * 2);

    // These fields must be set before the segments are added, since addClippedBox reads both to
    // clip and orient every box.
    this.horizontal = horizontal;
    this.bounds = bounds;

    // Build sweep events
    addEdgeSegments(layout, nodes);
    addPathSegments(layout, arcs);

    if (horizontal) {
      // Firstly create the end borderline of the plane
      RangeSweepEvent endLine = new RangeSweepEvent(bounds.getMaxX() + 1.0, bounds.getMinY(), bounds.getMaxY());
      // The end line lies 1.0 past the max bound so that, after sorting, it closes the plane after
      // every real box has been handled.
      this.segments.add(endLine);
      // Secondly create the starting borderline of the plane
      this.segments.add(new RangeSweepEvent(bounds.getMinX() - 1.0, endLine));
    } else {
      // Firstly create the end borderline of the plane
      RangeSweepEvent endLine = new RangeSweepEvent(bounds.getMaxY() + 1.0, bounds.getMinX(), bounds.getMaxX());
      this.segments.add(endLine);
      // Secondly create the starting borderline of the plane
      this.segments.add(new RangeSweepEvent(bounds.getMinY() - 1.0, endLine));
    }

    // Sort the sweepEvents by their position
    Collections.sort(segments);

    // The points which are on the sweepline, ordered by bound.
    SkipList sweepLine = new SkipList();
    // Add the bounds
    sweepLine.insert(new SweepPoint(-Double.MAX_VALUE, -Double.MAX_VALUE));
    sweepLine.insert(new SweepPoint(Double.MAX_VALUE, -Double.MAX_VALUE));

    // the set of sweep events that contain the sweeping line
    // order does not matter
    HashSet currentSegments = new HashSet();

    Flags idx_visited = Flags.forGraph(layout);

    for (int i = 0, n = segments.size(); i < n; ++i) {
      idx_visited.check();
      // get the sweep event that currently is sweeped
      RangeSweepEvent currentEvent = (RangeSweepEvent) segments.get(i);

      // the sweep point at the start of this sweep event
      SweepPoint sweepPoint =
          new SweepPoint(RangeSweepEvent.getMinBound(currentEvent), RangeSweepEvent.getPosition(currentEvent));

      // find the preceding point on the current sweepline
      TreeNode predecessorNode = sweepLine.floorNode(sweepPoint);
      // An opening event emits the free regions it cuts off above it, walking back from the floor
      // point while earlier points still lie below its max bound.
      if (RangeSweepEvent.isOpenOf(currentEvent)) {

        // emit the gaps of all points whose bound lies before the max bound of this event
        for (TreeNode node = predecessorNode; node != null; node = node.getPrev()) {
          double nodeMaxBound = ((SweepPoint) node.getValue()).bound;
          double currentMaxBound = RangeSweepEvent.getMaxBound(currentEvent);

          // compare the point's bound with the event's max bound
          boolean segmentBlocked = nodeMaxBound < currentMaxBound;

          if (!segmentBlocked) {
            break;
          }

          double ltGapMin = RangeSweepEvent.getMaxBound(currentEvent);
          // This reads the bound of the point before the current one; the sentinel at
          // -Double.MAX_VALUE stops the walk before getPrev could run off the list.
          double ltGapMax = ((SweepPoint) node.getPrev().getValue()).bound;

          // create the segment
          emitSegmentGaps(
              currentSegments,
              currentEvent,
              (SweepPoint) node.getValue(),
              Math.min(ltGapMin, ltGapMax));
        }

        currentSegments.add(currentEvent);
      } else {
        // The closer carries its opener, so removing the opener is what takes this box out of the
        // open set.
        currentSegments.remove(RangeSweepEvent.getOpener(currentEvent));

        // Get the point at the max bound of this sweep event
        TreeNode ceilingNode = sweepLine.floorNode(
            new SweepPoint(RangeSweepEvent.getMaxBound(currentEvent), Double.NaN));
        SweepPoint endSweepPoint = (SweepPoint) ceilingNode.getValue();

        double deleteY = endSweepPoint.position;
        TreeNode beginNode = sweepLine.findFrom(
          predecessorNode,
          sweepPoint);
        // When the start and max-bound floor points coincide, the range end is moved to the begin
        // node so the removed range does not run backwards.
        if (predecessorNode.equals(ceilingNode)) {
          ceilingNode = beginNode;
        }
        TreeNode endNode = sweepLine.findFrom(
            ceilingNode,
            new SweepPoint(RangeSweepEvent.getMaxBound(currentEvent), deleteY));

        // Remove the points between begin and end from the sweepline
        if (!beginNode.getPrev().equals(endNode)) {
          // The points strictly between the begin and end neighbours are replaced, leaving only
          // the ones outside the closed box's extent.
          sweepLine.replaceRange(beginNode.getPrev(), endNode.getNext());
        }
      }
    }

  }



  /**
   * Emit event segments corresponding to an uncovered region within a segment.
   *
   * @param currentSegments the currently open sweep events
   * @param sweepEvent the segment event itself
   * @param sweepPoint where the sweepline is currently in (bound, position)
   * @param endHere where the region ends
   */
  private void emitSegmentGaps(
      HashSet currentSegments,
      RangeSweepEvent sweepEvent,
      SweepPoint sweepPoint,
      double endHere) {

    // start of the current segment
    double currentMin = RangeSweepEvent.getMinBound(sweepEvent);
    double currentY = RangeSweepEvent.getPosition(sweepEvent);

    // The gap starts at whichever is later, the event's own min bound or the sweep point's bound.
    double startHere = Math.max(currentMin, sweepPoint.bound);
    double intervalLength = currentY - sweepPoint.position;

    // ... which is actually too short!
    if (!(intervalLength > GeometryUtils.EPSILON && endHere - startHere > GeometryUtils.EPSILON)) {
      return;
    }

    // this represents an event of an opener or closer in the sweeping line
    // for the current segment spanning from startHere to endHere
    ArrayList crossingEvents = new ArrayList();
    IntervalEvent startBound = new IntervalEvent(startHere, true);
    crossingEvents.add(startBound);
    IntervalEvent endBound = new IntervalEvent(endHere, false);
    crossingEvents.add(endBound);

    // now we add all open segments in here ...

    for (Iterator it = currentSegments.iterator(); it.hasNext();) {
      RangeSweepEvent openEvent = (RangeSweepEvent) it.next();
      crossingEvents.add(new IntervalEvent(RangeSweepEvent.getMinBound(openEvent), true));
      crossingEvents.add(new IntervalEvent(RangeSweepEvent.getMaxBound(openEvent), false));
    }
    // Sorting by value lets a single pass count how many open boxes cover each point between
    // startHere and endHere.
    Collections.sort(crossingEvents);

    // ... and run a small sweepline here.
    boolean started = false;
    int n = 0;
    double intervalStart = Double.NaN;
    for (int i = 0, s = crossingEvents.size(); i < s; ++i) {
      IntervalEvent event = (IntervalEvent) crossingEvents.get(i);
      if (event.equals(startBound)) {
        started = true;
        intervalStart = startHere;
        continue;
      }
      if (event.equals(endBound)) {
        // A nonzero count at the end bound means the tail is still covered and has already been
        // emitted, or never will be.
        if (n != 0) {
          // the end is still covered
          return;
        }
        // ok, create the segment
        addSpan(sweepPoint.position, intervalStart, intervalLength, endHere - intervalStart);
        return;
      }

      if (event.opening) {
        // A box opening while nothing covers the span closes the free run that began at
        // intervalStart.
        if (n == 0 && started) {
          // the free interval ends at this opening
          addSpan(sweepPoint.position, intervalStart, intervalLength, event.value - intervalStart);
        }
        ++n;
      } else {
        --n;
        if (n == 0) {
          // When the last covering box closes, a new free run begins at its max bound.
          intervalStart = event.value;
        }
      }
    } // end for
  }

  /**
   * Add the path segments of the edges.
   */
  private void addPathSegments(LayoutGraph layout, ArcIterator arcs) {
    for (arcs.rewind(); arcs.ok(); arcs.next()) {
      // add the bend points
      Distance[] points = GeometryUtils.toArray(layout.getEdgeRoute(arcs.edge()));
      for (int i = 1; i < points.length; ++i) {
        RouteSegment segment = new RouteSegment(
            points[i - 1].x, points[i - 1].y,
            points[i].x, points[i].y);
        // In simple mode zero-length segments are not treated as boxes and fall through to the
        // parallel test instead.
        boolean exactly = !RouterContext.isReservedOf(context);

        if (exactly && GeometryUtils.equal(segment.getStart(), segment.getEnd())) {
          // start and end coincide
          addClippedBox(GeometryUtils.toBox(segment, context.getEdgeSpacing()));
        } else
          if (horizontal && GeometryUtils.equal(segment.getStartY(), segment.getEndY())
            || !horizontal && GeometryUtils.equal(segment.getStartX(), segment.getEndX())) {
          // segment parallel to the scan direction
          addClippedBox(GeometryUtils.toBox(segment, context.getEdgeSpacing()));
        }
      }
    }
  }

  /**
   * Adds the sweep events of the part of a box that lies within the bounds.
   * 
   * @param box the box to clip
   */
  private void addClippedBox(Rectangle2D box) {
    // Boxes wholly outside the bounds add no events, so opener and closer always come in pairs.
    if (bounds.intersects(box)) {
      // only add boxes that intersect
      box = bounds.createIntersection(box);
      RangeSweepEvent first = horizontal
        ? new RangeSweepEvent(box.getMinX(), box.getMinY(), box.getMaxY())
        : new RangeSweepEvent(box.getMinY(), box.getMinX(), box.getMaxX());
      // The opener is added before its closer, which is built from it, so the closer can find it
      // again when it is swept.
      segments.add(first);
      // other must carry first 
      segments.add(new RangeSweepEvent(
          horizontal ? box.getMaxX() : box.getMaxY(),
          first));
    }
  }

  /**
   * Creates a spanning edge segment (horizontal or vertical) from the given values.
   */
  private void addSpan(double yLeft, double xLeft, double deltaX, double deltaY) {
    // Spans thinner than EPSILON in either direction are dropped.
    if (!(deltaX >= GeometryUtils.EPSILON && deltaY >= GeometryUtils.EPSILON)) {
      // kick obviously degenerate ones
      return;
    }

    if (horizontal) {
      emitSpan(yLeft, xLeft, deltaX, deltaY);
      return;
    }

    // For a vertical scan the roles of the axes swap, so coordinates and extents are passed
    // transposed.
    emitSpan(xLeft, yLeft, deltaY, deltaX);
  }

  /**
   * Called from within the sweep routine to emit the boundaries of an uncovered area
   * that has been identified.
   * 
   * @param deltaX Length of resulting segment
   * @param deltaY Height of resulting segment
   * @param yLeft vertical position of top left point.
   * @param xLeft horizontal position of top left point.
   */
  protected abstract void emitSpan(double yLeft, double xLeft, double deltaX, double deltaY);

  /**
   * Runs a specific router on the specified layout with the given geometry info.
   * @param routerImpl the router to execute.
   * @param layout The layout to route edges on.
   * @param horizontal Boolean to distinguish between horizontal and vertical scan.
   * @param bounds Bounds of the graph including margins.
   * @param nodes All graph nodes.
   * @param edges All graph edges.
   */
  static void runSweep(
      SweepRouter routerImpl, LayoutGraph layout, boolean horizontal, Rectangle2D bounds,
      NodeIterator nodes, ArcIterator edges) {
    routerImpl.sweepRoute(layout, horizontal, bounds, nodes, edges);
  }

  /**
   * Adds the blocking boxes of all nodes. Non-isolated nodes block with their bounds,
   * isolated ones with boxes around their sides.
   */
  private void addEdgeSegments(LayoutGraph g, NodeIterator nodes) {
    // Every node box is grown by the same limit: the larger of node and edge spacing, possibly
    // rounded to the grid, plus MARGIN.
    final double biggy = computeSweepLimit();

    Attributes idx_isolated = g.getDataProvider(Constants.idx_isolated);

    for (nodes.rewind(); nodes.ok(); nodes.next()) {
      Node nextNode = nodes.node();
      NodeLayout nodeLayout = g.getNodeLayout(nextNode);

      Rectangle2D nodeBounds = GeometryUtils.createBounds(
          nodeLayout.getX(),
          nodeLayout.getY(),
          nodeLayout.getWidth(),
          nodeLayout.getHeight(), biggy);

      // A node without isolation data is treated as not isolated and blocks with its whole grown
      // bounds.
      if (idx_isolated == null || !idx_isolated.getBool(nextNode)) {
        addClippedBox(nodeBounds);
      } else if (RouterContext.isEnabledOf(context)) {
        // add boxes for all sides
        RouteSegment[] segments = GeometryUtils.getSides(nodeLayout);
        for (int i = 0; i < segments.length; ++i) {
          addClippedBox(GeometryUtils.toBox(segments[i], context.getEdgeSpacing()));
        }
      } else {
        final RouteSegment[] segments = GeometryUtils.getSides(nodeLayout);
        // Only the two sides that run along the scan direction block here: sides 0 and 2 for
        // horizontal, 1 and 3 for vertical.
        if (horizontal) {
          // using first and third side for the horizontal scan
          addClippedBox(GeometryUtils.toBox(segments[0], context.getEdgeSpacing()));
          addClippedBox(GeometryUtils.toBox(segments[2], context.getEdgeSpacing()));
        } else {
          addClippedBox(GeometryUtils.toBox(segments[1], context.getEdgeSpacing()));
          addClippedBox(GeometryUtils.toBox(segments[3], context.getEdgeSpacing()));
        }
      }
    }
  }

  private double computeSweepLimit() {
    double biggy = Math.max(context.getNodeSpacing(), context.getEdgeSpacing());

    // with grid enabled, round up to the next multiple of the grid spacing
    double delta = context.getGap();
    // A grid spacing of 1 or less is not applied. For example, spacing 12 with grid 10 becomes 20,
    // and 25 after MARGIN.
    if (context.isCompact() && delta > 1) {
      biggy = Math.ceil(biggy / delta) * delta;
    }
    biggy += MARGIN;
    return biggy;
  }

}
