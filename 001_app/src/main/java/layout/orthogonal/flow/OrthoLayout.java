package layout.orthogonal.flow;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.geom.Distance;
import app.layout3.OrthogonalEmbedding;
import app.sweep.LayoutContext;
import java.util.HashMap;
import java.util.Map;
import app.sweep.LayoutStage;
import app.sweep.PortSide;
import app.sweep.ProcessingStep;

/**
 * Orthogonal layout step for a graph drawn before (the processing step of a layout keeping the
 * drawing). Derives the turn directions between neighbouring edges at each node from the drawn
 * positions, runs the metrics pass (an orthogonalization that keeps these turns where bends allow)
 * and then turns the whole result by the quarter turns whose first segments deviate least from
 * the original edge angles.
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

  public void setTimeLimit(long limit) {
    setLimit(limit);
  }

  public long getTimeLimit() {
    return getLimit();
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

  /**
   * Runs the step on the context given by {@link #applyTo}: the turns of the drawing at every
   * node, the orthogonalization keeping them where it can ({@link RightLayoutMetrics}), then the
   * orientation of the whole that deviates least from the drawing.
   */
  public void reset() {
    final boolean stopped = SweepLine.stopped;
    IntMap bendMap = graph.newIntMap();
    CapacityMap angles = graph.newCapacityMap();
    // Turn data goes into bendMap as one list per node, and angles keeps each unmarked arc's angle
    // for chooseOrientation.
    computeAngles(angles, marked, bendMap);
    CapacityMap crossings = graph.newCapacityMap();
    markCrossings(crossings);
    // Every arc gets the same spacing, twice the sum of margin and clearance: 2 * (5 + 2) = 14
    // with the defaults.
    int gap = 2 * (margin + clearance);
    CapacityMap spacings = graph.newCapacityMap();
    ArcIterator arcs = graph.arcs();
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
    context.setPhase(null);
    graph.disposeEdgeMap(orientation);
    graph.disposeEdgeMap(angles);
    graph.disposeNodeMap(bendMap);
    graph.disposeEdgeMap(crossings);
    graph.disposeEdgeMap(spacings);
    // bendCount changes only here, so it reads 0 before the first call.
    bendCount = metrics.count();
  }

  /**
   * Same as {@link #reset()}.
   */
  public void step() {
    reset();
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

  // Tries the four turns of the whole drawing (the shapes stay valid when every direction turns
  // by the same quarter turns) and keeps the one whose first segments deviate least from the
  // directions of the arcs in the drawing.
  private void chooseOrientation(CapacityMap sides, CapacityMap angles) {
    int best = 0;
    double bestScore = Double.MAX_VALUE;
    // Turns are tried in order 0 to 3; the comparison is strict, so a tie keeps the earlier one.
    for (int turn = 0; turn < 4; turn++) {
      double score = 0.0D;
      for (ArcIterator arcs = graph.arcs(); arcs.hasCurrent(); arcs.next()) {
        Arc arc = arcs.getNode();
        // An arc is skipped when either it or its twin is marked, or it has no shape or angle.
        if (marked.getBool(arc) || marked.getBool(context.getTwin(arc)))
          continue;
        PortSide side = context.getSide(arc);
        Object drawn = angles.get(arc);
        if (side == null || drawn == null || Double.isNaN(((Double) drawn).doubleValue()))
          continue;
        PortSide turned = PortSide.fromIndex(side.getIndex() + turn);
        double delta = Math.abs(angleOf(turned) - ((Double) drawn).doubleValue()) % (2.0D * Math.PI);
        // Folds the deviation into 0 to pi, so 3 pi / 2 counts as pi / 2.
        if (delta > Math.PI) {
          delta = 2.0D * Math.PI - delta;
        }
        score += delta;
      }
      if (score < bestScore) {
        bestScore = score;
        best = turn;
      }
    }
    if (best != 0) {
      java.util.List all = new java.util.ArrayList();
      for (ArcIterator arcs = graph.arcs(); arcs.hasCurrent(); arcs.next())
        all.add(arcs.getNode());
      java.util.Set done = new java.util.HashSet();
      for (int i = 0; i < all.size(); i++) {
        Arc arc = (Arc) all.get(i);
        if (!done.add(arc))
          continue;
        done.add(context.getTwin(arc));
        String label = context.getLabel(arc);
        StringBuilder turned = new StringBuilder();
        for (int k = 0; k < label.length(); k++)
          turned.append(PortSide.fromIndex(PortSide.of(label.charAt(k)).getIndex() + best).getLetter());
        context.setEdgeLabel(arc, turned.toString());
      }
    }
    for (ArcIterator arcs = graph.arcs(); arcs.hasCurrent(); arcs.next())
      context.setSide(sides, arcs.getNode(), context.getSide(arcs.getNode()));
  }

  /**
   * The direction as an angle with y growing downwards: east 0, south pi / 2.
   */
  private static double angleOf(PortSide side) {
    return (side.getIndex() - 1) * Math.PI / 2.0D;
  }

  private boolean isConstrained(Node node) {
    return context.isAnchored(node) || context.isFlowNode(node);
  }

  /**
   * Stores an angle for every unmarked arc (the direction from its source to its target in the
   * drawing, east 0, growing clockwise). Then, for each node with at least two unmarked arcs,
   * builds one route per turn between consecutive unmarked arcs, each with a side and a value.
   */
  private void computeAngles(CapacityMap angles, Attributes marked, IntMap bendMap) {
    final boolean stopped = SweepLine.stopped;
    OrthogonalEmbedding embedding = context.getLayoutGraph();
    Map arcAngles = new HashMap();
    for (ArcIterator arcs = graph.arcs(); arcs.hasCurrent(); arcs.next()) {
      Arc arc = arcs.getNode();
      if (marked.getBool(arc))
        continue;
      Distance from = embedding.getPosition(arc.getSource());
      Distance to = embedding.getPosition(arc.getTarget());
      if (from == null || to == null || (from.x == to.x && from.y == to.y))
        continue;
      double angle = Math.atan2(to.y - from.y, to.x - from.x);
      arcAngles.put(arc, new Double(angle));
      angles.set(arc, new Double(angle));
    }
    for (NodeIterator nodes = graph.nodes(); nodes.hasCurrent(); nodes.next()) {
      Node node = nodes.getFirst();
      EdgeList segments = new EdgeList();
      int arcCount = 0;
      for (ArcIterator outArcs = node.newReverseCursor(); outArcs.hasCurrent(); outArcs.next())
        if (!marked.getBool(outArcs.getNode()))
          arcCount++;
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
        startCursor.advanceWrap();
        for (int i = 0; i < node.getOutDegree(); i++) {
          pair[1] = startCursor.getNode();
          // Marked arcs join the current route without closing it; only an unmarked arc ends a
          // route and becomes the new pair[0].
          route.addArc(pair[1]);
          if (!marked.getBool(pair[1])) {
            Double a0 = (Double) arcAngles.get(pair[0]);
            Double a1 = (Double) arcAngles.get(pair[1]);
            // turn direction between consecutive arcs, in quarter turns less one; without both
            // angles the turn is taken as a right angle
            int direction = 0;
            if (a0 != null && a1 != null) {
              double difference = a1.doubleValue() - a0.doubleValue();
              while (difference <= 0.0D)
                difference += 2.0D * Math.PI;
              while (difference > 2.0D * Math.PI)
                difference -= 2.0D * Math.PI;
              // Rounds the difference to the nearest quarter turn and subtracts one: pi / 2 gives
              // 0, pi gives 1, 3 pi / 2 gives 2, a full turn 3.
              direction = Math.max(0, (int) Math.floor(2.0D * difference / Math.PI + 0.5D) - 1);
            }
            route.setSide(direction);
            // At flow nodes, with margin 5 and clearance 2, direction 0 gets 2 * (5 - 2) = 6,
            // direction 2 gets max(0, -6) = 0, and other turns get spacing.
            if (context.isFlowNode(node)) {
              if (direction == 0) {
                route.addValue(Integer.valueOf(Math.max(0, 2 * (margin - clearance))));
              } else if (direction == 2) {
                route.addValue(Integer.valueOf(Math.max(0, 2 * (clearance - margin))));
              } else {
                route.addValue(Integer.valueOf(spacing));
              }
            } else {
              route.addValue(Integer.valueOf(spacing));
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
