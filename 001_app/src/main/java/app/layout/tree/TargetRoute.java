package app.layout.tree;

import app.graph.Arc;
import app.layout2.LayoutGraph;
import app.geom.Distance;

/**
 * Routing bounds which end at the transformed anchor point of an edge and take
 * over the points of that edge.
 */
class TargetRoute extends RoutingBounds {

  private final Arc edge;
  private Distance targetPoint;
  private boolean targetsAppended;

  /**
   * Creates a new {@link TargetRoute}, clears the points of the given
   * {@link Arc} and sets the target point from its transformed anchor.
   */
  TargetRoute(Matrix2D trans, LayoutGraph ctx, Arc edge, SubtreeResult source) {
    super(source);
    this.edge = edge;
    // The edge's current points are removed here; the edge later joins the owner's placement.
    ctx.edgePointsOf(edge).clear();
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
   * Takes the edge, reserved by this object, into the owner's placement. May only be called once.
   */
  void appendTargets() {
    // A second call throws, so layoutRef is never added to the route twice.
    if (targetsAppended)
      throw new IllegalStateException("TargetPoints already have beend appended");
    owner.getPlacement().addArc(edge);
    targetsAppended = true;
  }


  @Override
  public void addTargetPoint() {
    owner.addTargetPoint(targetPoint.getX(), targetPoint.getY());
  }

  @Override
  public void finishRoute() {
    // Order: lead to the target point, take the edge over, then finish the connector. Because
    // appendTargets runs here, finishRoute can also succeed only once.
    addTargetPoint();
    appendTargets();
    owner.updateConnectorShape();
  }

}
