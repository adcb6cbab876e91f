package app.layout.tree;

import app.graph.Arc;
import app.layout2.LayoutGraph;
import app.layout2.Polyline;
import app.geom.Distance;

/**
 * Routing bounds which end at the transformed anchor point of an edge and take
 * over the points of that edge.
 */
class TargetRoute extends RoutingBounds {

  private Polyline layoutRef;
  private Distance targetPoint;
  private boolean targetsAppended;

  /**
   * Creates a new {@link TargetRoute}, clears the points of the given
   * {@link Arc} and sets the target point from its transformed anchor.
   */
  TargetRoute(Matrix2D trans, LayoutGraph ctx, Arc edge, SubtreeResult source) {
    super(source);
    layoutRef = ctx.edgePointsOf(edge);
    // The edge's current points are removed here; this same Polyline object is later added to the
    // owner's route.
    layoutRef.clear();
    // The target point comes from computeSourceAnchor, mapped with the inverse of trans.
    targetPoint = LayoutFlags.transformPoint(trans, ctx.computeSourceAnchor(edge));
    PointPath bnds = new PointPath();
    bnds.add(new Distance(targetPoint.getX(), targetPoint.getY()));
    addPath(bnds);
  }

  Distance getTargetPoint() {
    return targetPoint;
  }

  /**
   * Appends the points of the edge, reserved by this object, to the route of the
   * owner. May only be called once.
   */
  void appendTargets() {
    // A second call throws, so layoutRef is never added to the route twice.
    if (targetsAppended)
      throw new IllegalStateException("TargetPoints already have beend appended");
    owner.open();
    owner.route().add(layoutRef);
    targetsAppended = true;
  }


  @Override
  public void addTargetPoint() {
    owner.moveTo(targetPoint.getX(), targetPoint.getY());
  }

  @Override
  public void finishRoute() {
    // Order: move to the target point, append the edge points, then close and reopen the owner.
    // Because appendTargets runs here, finishRoute can also succeed only once.
    addTargetPoint();
    appendTargets();
    owner.close();
    owner.open();
  }

}
