package app.overlay;

import app.geom.Distance;
import app.geom.DoubleRect;
import app.geom.SweepInput;
import app.graph.Arc;
import app.graph.EdgeList;
import app.graph.PathIterator;
import app.layout2.BasicEdgeData;
import app.layout2.RouteQuery;

/**
 * Handles an edge-label drag. start() records the origin and layout, relax() picks a snapped
 * layout on each move, and reset() and clear() drop the state.
 */
class PathRouter implements Router {
  //
  // Transient data for this stage
  //
  private RouteFactory factory;

  private Collision pending;

  private DoubleRect origin;

  private NodeLayout currentState;

  private NodeLayout result;

  private double startX;

  private double startY;

  private Distance goalPoint;

  PathRouter(RouteFactory layouter) {
    factory = layouter;
  }

  //
  // Record the drag start and the current layout of the dragged label.
  //
  public void start(LabelEditEvent event) {
    startX = event.getOffsetX();
    startY = event.getOffsetY();

    EdgeLabel dragged = (EdgeLabel) event.getLabel();
    origin = dragged.getOrigin();
    goalPoint = origin.getEnd();

    //
    // Reuse the layout attached to the label, or create a fresh one.
    //
    Object user = dragged.getAttachment();
    currentState = (user instanceof NodeLayout) ? (NodeLayout) user : factory.createNodeLayout();
    // result starts as the label's current layout, so getResult() has a value before the first
    // relax().
    result = currentState;

    //
    // Track collisions while the request is active.
    //
    Request action = event.getSource();
    // A collision is tracked only while the request is active; otherwise pending ends up null.
    if (action.isActive()) {
      pending = action.getPendingCollision();
      pending.add(action.target);
      pending.addSegment(new Distance(startX, startY), (EdgeLabel) event.getLabel());
      if (!ConnectionEnd.debug) {
        return;
      }
    }
    pending = null;
  }

  //
  // Handle the label position as it is dragged on the screen.
  //
  public void relax(LabelEditEvent event) {
    boolean debug = ConnectionEnd.debug;
    DragState state = new DragState(this, event);
    Candidate best = null;

    if (event.isHighlighted()) {
      NodeLayout layout;
      EdgeLabel label = (EdgeLabel) event.getLabel();
      Arc arc = label.getArc();
      // A self-loop on a connector with a single connection snaps to its port. Other arcs search
      // for matching paths.
      boolean loop = isConstrained(arc);

      if (loop) {
        best = trySnapCandidate(state);
      } else {
        best = searchBestPath(state);
      }

      EdgeList all = new EdgeList();
      if (best == null) {
        state.updateBaseline();
        if (debug && best != null) {
          all.add(best);
          layout = best.getLayout();
          state.pivot = layout;
        }
      } else {
        all.add(best);
        layout = best.getLayout();
        state.pivot = layout;
      }

      Distance end = state.toView(all);
      DoubleRect bounds = state.computeRotation();

      double threshold = state.getBaseZoom();
      // Below base zoom 1 the tolerance is fixed at 0.10; above it, it shrinks with zoom, so zoom
      // 4 gives 0.025.
      double tolerance = (threshold < 1.0) ? 0.10 : 0.10 / threshold;
      // Written as a negated > so that a NaN distance also accepts the proposed layout.
      if (!(Distance.distance(bounds.getEnd(), end) > tolerance)) {
        result = state.pivot;
        state.node.applyLayout(state.pivot);
        return;
      }

      //
      // The point moved away from the proposed layout: snap the route again
      //
      ConnectorBase base = state.node.getConnector();
      state.position.setEnd(end);
      state.pivot = (NodeLayout) state.snapper.snapRoute(state.position, base, base.getFirstEnd(),
          base.getSecondEnd());
      if (!debug) {
        result = state.pivot;
        state.node.applyLayout(state.pivot);
        return;
      }
    }

    //
    // Save this stage
    //
    if (pending != null) {
      pending.release();
    }

    state.updateBaseline();
    result = state.pivot;
    state.node.applyLayout(state.pivot);
  }

  private boolean isConstrained(Arc arc) {
    EditableValue editor = (EditableValue) arc.getGraph();
    ConnectorBase connector = editor.ownerOf(arc);
    return arc.isLoop() && connector.getConnectionCount() == 1;
  }

  //
  // Reset the state to its initial value.
  //
  public void reset(LabelEditEvent event) {
    clearState();
  }

  public void clear() {
    clearState();
  }

  private void clearState() {
    // The factory is kept, so start() can create a layout again after reset() or clear().
    pending = null;
    origin = null;
    currentState = null;
    result = null;
  }

  //
  // Snap to the connector's port when the end point lies within range of it.
  //
  private Candidate trySnapCandidate(DragState state) {
    double window = state.getRatio();

    RouteFactory snapper = state.snapper;
    DoubleRect position = state.position;
    EdgeLabel node = state.node;
    ConnectorBase connector = node.getConnector();
    NodeLayout layout = snapper.createLayout(position, connector, currentState, (byte) 0);

    Distance target = connector.getPort().getCenter();

    // The comparison is strict, so an end exactly one window from the port yields no candidate.
    if (Distance.distance(position.getEnd(), target) < window) {
      Bounds3 box = new Bounds3();
      box.include(target);
      box.include(state.mapper);
      return new Candidate(layout, target, box);
    }

    return null;
  }

  //
  // Return the closest matching path candidate, or null if the end point is out of range.
  //
  private Candidate searchBestPath(DragState data) {
    boolean debug = ConnectionEnd.debug;
    double window = data.getRatio();

    RouteFactory snapper = data.snapper;
    NodeLayout baseline = data.baseline;
    DoubleRect position = data.position;
    EdgeLabel node = data.node;
    ConnectorBase connector = node.getConnector();
    ConnectionEnd first = connector.getFirstEnd();
    ConnectionEnd second = connector.getSecondEnd();

    NodeLayout layout = snapper.createLayout(position, connector, baseline, (byte) 0);

    Distance end = snapper.measure(position.getStart(), connector, first, second, layout).getEnd();

    //
    // Collect the layout bounds, if any, into a region.
    //
    SweepInput bounds = layout.getBounds();
    Bounds3 region = null;
    if (bounds != null) {
      Distance min = bounds.getMin();
      Distance max = bounds.getMax();
      // Without layout bounds, region stays null and no path can match below, so the measured
      // layout is used.
      region = new Bounds3(min.getX(), min.getY(), max.getX(), max.getY());
      region.include(data.mapper);
    }

    //
    // Run only if the distance is within the window.
    //
    if (Distance.distance(position.getEnd(), end) < window) {
      RouteQuery query = new RouteQuery();
      query.setLayout(layout);
      query.setFactory(snapper);
      query.setBounds(position);
      query.setPlacement(node.getPlacement());

      //
      // Pick the matching path whose end lies closest to the measured end.
      //
      EdgeList paths = snapper.findPaths(query, connector, first, second);
      // A path must end within half the window of the measured end. Each match tightens the
      // tolerance, so min ends up closest. With window 20, the first match must be under 10 away.
      double tolerance = window * 0.50;
      if (paths != null && !paths.isEmpty()) {
        BasicEdgeData min = null;
        // Negative indices are wrapped by degree + 1; with degree 3, index -1 matches 3.
        int degree = connector.getDegree() + 1;
        for (PathIterator walker = paths.iterator(); walker.hasCurrent(); walker.next()) {
          BasicEdgeData path = (BasicEdgeData) walker.getCurrent();
          Distance extreme = path.getPoint().getEnd();
          if (debug) {
            break;
          }

          if (region != null && sameGridCell(layout, path.getLayout(), degree)) {
            region.include(extreme);
            double distance = Distance.distance(extreme, end);
            if (distance < tolerance) {
              min = path;
              tolerance = distance;
            }
          }

          if (debug) {
            break;
          }
        }

        if (min != null) {
          return new Candidate((NodeLayout) min.getLayout(), min.getPoint().getEnd(), region);
        }
      }

      // If no path matched, fall back to the measured layout and end.
      return new Candidate(layout, end, region);
    }

    return null;
  }

  //
  // Two layouts match when their indices, wrapped by mod, and their positions are equal.
  //
  private static boolean sameGridCell(Object baseline, Object test, int mod) {
    NodeLayout base = (NodeLayout) baseline;
    int index = base.getIndex();
    if ((index < 0)) {
      index += mod;
    }

    NodeLayout layout = (NodeLayout) test;
    int match = layout.getIndex();
    if ((match < 0)) {
      match += mod;
    }

    return ((index == match) && (base.getPosition() == layout.getPosition()));
  }

  /**
   * Static accessors give other classes in the package read access to the private drag state.
   */
  static double getStartX(PathRouter r) {
    return r.startX;
  }

  static double getStartY(PathRouter r) {
    return r.startY;
  }

  static Distance getGoal(PathRouter r) {
    return r.goalPoint;
  }

  static RouteFactory getFactory(PathRouter r) {
    return r.factory;
  }

  static NodeLayout getResult(PathRouter r) {
    return r.result;
  }

  static NodeLayout getCurrentState(PathRouter r) {
    return r.currentState;
  }

  static Collision getPending(PathRouter r) {
    return r.pending;
  }

  static DoubleRect getOrigin(PathRouter r) {
    return r.origin;
  }
}
