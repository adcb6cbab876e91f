package layout.orthogonal.flow;

import app.geom.Interval;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import app.sweep.LayoutContext;
import app.layout.orthogonal.sweep.LayoutPlan;
import app.sweep.LayoutStage;
import app.sweep.PortSide;
import app.sweep.ProcessingStep;

/**
 * Orthogonal layout step. Derives the turn directions between neighbouring
 * edges at each node, runs the metrics pass and then fixes the side of the
 * first edge by trying all four sides and keeping the one whose routes deviate
 * least from the original edge angles.
 */
public class OrthoLayout implements ProcessingStep, LayoutStage {

  private static boolean enabled = false;
  protected Graph graph;
  protected LayoutContext context;
  protected Attributes marked;
  private int bendCount = 0;
  private int spacing = 10;
  private int margin = 5;
  private int clearance = 2;
  private long limit = Long.MAX_VALUE;

  public OrthoLayout() {
    // Until setMarked is called, step filters arcs through a RejectAllFilter bound to this layout.
    this.marked = new RejectAllFilter(this);
  }

  public long getLimit() {
    return limit;
  }

  public void setLimit(long limit) {
    this.limit = limit;
  }

  public void applyTo(LayoutContext context) {
    this.context = context;
    this.graph = context.getGraph();
  }

  public int count() {
    return bendCount;
  }

  public void setMarked(CapacityMap marked) {
    this.marked = marked;
  }

  public void setSpacing(int spacing) {
    this.spacing = spacing;
  }

  public int getSpacing() {
    return spacing;
  }

  public void setMargin(int margin) {
    this.margin = margin;
  }

  public int getMargin() {
    return margin;
  }

  public void setClearance(int clearance) {
    this.clearance = clearance;
  }

  public int getClearance() {
    return clearance;
  }

  public void step() {
    // The stop flag is read once per method; when it is set, each loop here ends after at most one
    // item.
    final boolean stopped = SweepLine.stopped;
    LayoutGraph layout = (LayoutGraph) graph;
    IntMap bendMap = graph.newIntMap();
    CapacityMap angles = graph.newCapacityMap();
    // Turn data goes into bendMap as one list per node, and angles keeps each unmarked arc's angle
    // for chooseOrientation.
    computeAngles(layout, angles, marked, bendMap);
    CapacityMap crossings = graph.newCapacityMap();
    markCrossings(crossings);
    // Every arc gets the same spacing, twice the sum of margin and clearance: 2 * (5 + 2) = 14
    // with the defaults.
    int gap = 2 * (margin + clearance);
    CapacityMap spacings = layout.newCapacityMap();
    ArcIterator arcs = layout.arcIterator();
    do {
      if (arcs.hasCurrent()) {
        spacings.set(arcs.getNode(), gap);
        arcs.next();
      } else {
        break;
      }
    } while (!stopped);
    RightLayoutMetrics metrics = new RightLayoutMetrics();
    metrics.setContext(context);
    metrics.setBendMap(bendMap);
    metrics.setLimit(limit);
    metrics.setCrossings(crossings);
    metrics.setSpacings((Attributes) spacings);
    metrics.setEnabled(enabled);
    CapacityMap orientation = graph.newCapacityMap();
    metrics.setResult(orientation);
    // run fills orientation and chooseOrientation then edits it, so these two calls must stay in
    // this order.
    metrics.run();
    chooseOrientation(orientation, angles);
    context.setPhase((LayoutPlan) null);
    // The four temporary maps are released here; spacings is not, because it is handed to the
    // layout below.
    graph.dispose(orientation);
    graph.dispose(angles);
    graph.dispose(bendMap);
    graph.dispose(crossings);
    // bendCount changes only in step, so it reads 0 before the first call.
    bendCount = metrics.count();
    layout.setEdgeSpacings(spacings);
  }

  /**
   * For each flow node, marks in crossings the twin of every arc from its reverse cursor whose
   * target is neither anchored nor a flow node.
   */
  private void markCrossings(CapacityMap crossings) {
    final boolean stopped = SweepLine.stopped;
    NodeIterator nodes = graph.nodeIterator();
    do {
      if (nodes.hasCurrent()) {
        Node node = nodes.getFirst();
        if (context.isFlowNode(node)) {
          ArcIterator arcs = node.newReverseCursor();
          do {
            if (arcs.hasCurrent()) {
              Arc arc = arcs.getNode();
              if (!isConstrained(arc.getTarget())) {
                crossings.set(context.getTwin(arc), true);
              }
              arcs.next();
            } else {
              break;
            }
          } while (!stopped);
        }
        nodes.next();
      } else {
        break;
      }
    } while (!stopped);
  }

  // Tries each of the four sides for the first arc and keeps the one with the
  // smallest total deviation between route angles and original angles.
  private void chooseOrientation(CapacityMap sides, CapacityMap angles) {
    final boolean stopped = SweepLine.stopped;
    // If the stop flag is set, the loop breaks before any score is compared, so side stays null
    // and null is written at the end.
    PortSide side = null;
    double bestScore = Double.MAX_VALUE;
    Arc first = graph.arcIterator().getNode();
    // Sides are tried in index order 0 to 3; the comparison is strict, so a tie keeps the earlier
    // side.
    for (int i = 0; i < 4; i++) {
      PortSide value = PortSide.fromIndex(i);
      context.setSide(sides, first, value);
      double score = 0.0D;
      if (stopped) {
        break;
      }
      for (ArcIterator arcs = graph.arcIterator(); arcs.hasCurrent(); arcs.next()) {
        Arc arc = arcs.getNode();
        boolean constrained = marked.getBool(arc);
        if (stopped) {
          break;
        }
        // An arc is skipped when either it or its twin is marked.
        if (!constrained && !marked.getBool(context.getTwin(arc))) {
          double angle = context.getRouteOf(arc).getPoint(2).getAngle();
          // The route angle is in quarter turns; multiplying by π/2 gives radians, so 1 becomes
          // π/2.
          double bend = angle * Math.PI / 2.0D;
          double bendAngle = angles.getDouble(arc);
          // NaN angles add nothing to the score.
          if (!Double.isNaN(bendAngle)) {
            double delta = Interval.difference(bend, -bendAngle);
            // Folds the deviation into 0 to π, so 3π/2 counts as π/2.
            if (delta > Math.PI) {
              delta = 2.0D * Math.PI - delta;
            }
            score += delta;
          }
        }
        if (stopped) {
          break;
        }
      }
      if (score < bestScore) {
        bestScore = score;
        side = value;
      }
      if (stopped) {
        break;
      }
    }
    context.setSide(sides, first, side);
  }

  private boolean isConstrained(Node node) {
    return context.isAnchored(node) || context.isFlowNode(node);
  }

  /**
   * Stores an angle for every unmarked arc. Then, for each node with at least two unmarked arcs,
   * builds one route per turn between consecutive unmarked arcs, each with a side and a value.
   */
  private void computeAngles(LayoutGraph layout, CapacityMap angles, Attributes marked, IntMap bendMap) {
    final boolean stopped = SweepLine.stopped;
    // Indexed by arc index; marked arcs keep 0.0 here and get no entry in angles.
    double[] arcAngles = new double[layout.getArcCount()];
    Interval min = new Interval(0.0D, 1.0D);
    ArcIterator arcs = layout.arcIterator();
    do {
      if (arcs.hasCurrent()) {
        Arc arc = arcs.getNode();
        if (!marked.getBool(arc)) {
          double targetAngle = layout.computeTargetAnchor(arc);
          double sourceAngle = layout.computeSourceAnchor(arc);
          Interval range = new Interval(targetAngle, sourceAngle);
          double angle = Interval.intersect(min, range);
          arcAngles[arc.getIndex()] = angle;
          angles.set(arc, angle);
        }
        arcs.next();
      } else {
        break;
      }
    } while (!stopped);
    for (NodeIterator nodes = layout.nodeIterator(); nodes.hasCurrent(); nodes.next()) {
      Node node = nodes.getFirst();
      EdgeList segments = new EdgeList();
      int arcCount = 0;
      for (ArcIterator inArcs = node.newReverseCursor(); inArcs.hasCurrent(); inArcs.next()) {
        Arc arc = inArcs.getNode();
        boolean constrained = marked.getBool(arc);
        if (stopped) {
          break;
        }
        if (!constrained) {
          arcCount++;
        }
        if (stopped) {
          break;
        }
      }
      // Fewer than two unmarked arcs means no turn, so such a node gets an empty list.
      if (arcCount >= 2) {
        ArcIterator startCursor;
        // Skips marked arcs; with at least two unmarked arcs this stops on an unmarked one, which
        // starts the first route.
        for (startCursor = node.newReverseCursor(); marked.getBool(startCursor.getNode()); startCursor.next()) {
          if (stopped) {
            break;
          }
        }
        RoutingStrategy route = new RoutingStrategy();
        route.addArc(startCursor.getNode());
        Arc[] pair = new Arc[] { startCursor.getNode(), null };
        startCursor.next();
        for (int i = 0; i < node.getOutDegree(); i++) {
          pair[1] = startCursor.getNode();
          // Marked arcs join the current route without closing it; only an unmarked arc ends a
          // route and becomes the new pair[0].
          route.addArc(pair[1]);
          boolean constrained2 = marked.getBool(pair[1]);
          if (stopped) {
            break;
          }
          if (!constrained2) {
            double rad1 = arcAngles[pair[1].getIndex()];
            double rad2 = -arcAngles[pair[0].getIndex()];
            double difference = Interval.difference(rad1, rad2);
            // turn direction between consecutive arcs, in quarter turns
            int direction;
            // Equal angles leave nothing to round, so the order of the two center X values picks
            // -1 or 3.
            if (difference == 0.0D) {
              Interval leftInterval = new Interval(layout.getCenterX(pair[0]));
              Interval rightInterval = new Interval(layout.getCenterX(pair[1]));
              boolean leftAngle = Interval.precedes(leftInterval, rightInterval);
              direction = leftAngle ? -1 : 3;
              if (stopped) {
                direction = (int) Math.floor(2.0D * difference / Math.PI + 0.5D) - 1;
              }
            } else {
              // Rounds the difference to the nearest quarter turn and subtracts one: π/2 gives 0,
              // π gives 1, 3π/2 gives 2.
              direction = (int) Math.floor(2.0D * difference / Math.PI + 0.5D) - 1;
            }
            route.setSide(direction);
            // At flow nodes, with margin 5 and clearance 2, direction 0 gets 2 * (5 - 2) = 6,
            // direction 2 gets max(0, -6) = 0, and other turns get spacing.
            if (context.isFlowNode(node)) {
              if (direction == 0) {
                route.addValue(new Integer(Math.max(0, 2 * (margin - clearance))));
              } else if (direction == 2) {
                route.addValue(new Integer(Math.max(0, 2 * (clearance - margin))));
              } else {
                route.addValue(new Integer(spacing));
              }
            } else {
              route.addValue(new Integer(spacing));
            }
            segments.add(route);
            route = new RoutingStrategy();
            route.addArc(pair[1]);
            pair[0] = pair[1];
          }
          startCursor.advanceWrap();
          if (stopped) {
            break;
          }
        }
      }
      // Every visited node gets a list, which may be empty.
      bendMap.set(node, segments);
      if (stopped) {
        break;
      }
    }
  }
}
