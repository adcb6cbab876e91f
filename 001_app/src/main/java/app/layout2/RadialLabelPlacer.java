/*
 * Places edge labels at a polar offset from the source end, measured against the direction of the
 * edge's first segment. computePolarData turns a label box into a PolarOffset of radius, relative
 * angle and rotation. placeLabel turns such an offset back into a rotated box, and
 * createEdgeLabelLayouts offers the label's current model as its only candidate.
 */
package app.layout2;

import app.graph.EdgeList;
import app.geom.Bounds;
import app.geom.Distance;
import app.geom.DoubleRect;
import app.geom.Rect;

public class RadialLabelPlacer implements EdgeCostModel {
  public RadialLabelPlacer() {
  }

  /**
   * @return Object
   */
  public Object createDefaultInfo() {
    // placeLabel uses this default offset when it is given no user data.
    return new PolarOffset(20, 20, 0);
  }

  /**
   * @see EdgeCostModel.
   *
   * @param box DoubleRect
   * @param edgeData Polyline
   * @param sourceNode NodeLayout
   * @param targetNode NodeLayout
   * @return Object
   */
  public Object computePolarData(DoubleRect box, Polyline edgeData,
                                 NodeLayout sourceNode, NodeLayout targetNode) {

    if (LayoutUtil.isInvalid(box)) {
      throw new IllegalArgumentException("Invalid label bounds: " + box);
    }

    final Distance srcPoint = edgeData.getSourcePoint();

    // The edge's source point is relative to the node center, so adding the node's x, y and half
    // its size gives an absolute start.
    final Distance srcCenter = new Distance(
        srcPoint.getX() + sourceNode.getX() + sourceNode.getWidth() / 2.,
        srcPoint.getY() + sourceNode.getY() + sourceNode.getHeight() / 2.);

    final Distance nextCenter;
    // With no bends, the reference direction points at the target end, built the same way;
    // otherwise it points at the first bend.
    if (edgeData.getPointCount() == 0) {
      final Distance nextPoint = edgeData.getTargetPoint();
      nextCenter = new Distance(
          nextPoint.getX() + targetNode.getX() +
          targetNode.getWidth() / 2.,
          nextPoint.getY() + targetNode.getY() +
          targetNode.getHeight() / 2.);
    } else {
      nextCenter = edgeData.getPoint(0);
    }

    final double angle0 = angleBetween(srcCenter, nextCenter);
    final Rect b = box.toRect();
    final Distance labelCenter
        = new Distance(b.getX() + .5 * b.getWidth(), b.getY() + .5 * b.getHeight());
    // Theta is measured from the first segment's direction, not from the x axis. Example: a
    // segment pointing along +y (pi/2) with the label center at angle pi gives theta pi/2.
    final double theta = angleBetween(srcCenter, labelCenter) - angle0;
    final double dx = labelCenter.getX() - srcCenter.getX();
    final double dy = labelCenter.getY() - srcCenter.getY();
    final double distance = (dx == 0 && dy == 0 ?
                             0 : Math.sqrt(dx * dx + dy * dy));
    return createPolarData(distance, theta, box.getAngle());
  }

  private Object createPolarData(double radius, double theta, double angle) {
    return new PolarOffset(radius, theta, angle);
  }

  private double angleBetween(final Distance c1, final Distance c2) {
    final double dx = c2.getX() - c1.getX();
    final double dy = c2.getY() - c1.getY();

    // Coincident points give angle 0.
    return (dx == 0 && dy == 0 ? 0 : Math.atan2(dy, dx));
  }

  /**
   * @see EdgeCostModel.
   *
   * @param labelSize Bounds
   * @param line Polyline
   * @param sourceNode NodeLayout
   * @param targetNode NodeLayout
   * @param data Object
   * @return DoubleRect
   */
  public DoubleRect placeLabel(Bounds labelSize, Polyline line,
                               NodeLayout sourceNode,
                               NodeLayout targetNode, Object data) {

    final Distance srcPos = line.getSourcePoint();

    final Distance srcCenter = new Distance(srcPos.getX() + sourceNode.getX() + sourceNode.getWidth() / 2.,
                                            srcPos.getY() + sourceNode.getY() + sourceNode.getHeight() / 2.);

    final Distance nextCenter;
    if (line.getPointCount() == 0) {
      final Distance nextPos = line.getTargetPoint();
      nextCenter = new Distance(nextPos.getX() + targetNode.getX() + targetNode.getWidth() / 2.,
                                nextPos.getY() + targetNode.getY() + targetNode.getHeight() / 2.);
    } else {
      nextCenter = line.getPoint(0);
    }

    final double angle0 = angleBetween(srcCenter, nextCenter);
    final PolarOffset polarOffset = (data == null) ?
        (PolarOffset) createDefaultInfo() :
        (PolarOffset) data;
    // Adding the segment angle back reverses the subtraction made in computePolarData. Example:
    // source center (0,0), first segment along +x, theta pi/2 and radius 20 put the location at
    // (0, 20).
    final double theta = angle0 + polarOffset.theta;
    final double newcos = Math.cos(theta);
    final double newsin = Math.sin(theta);
    final DoubleRect box = new DoubleRect(0, 0, labelSize.getWidth(), labelSize.getHeight());
    // Rotation is applied before measuring, so the rotated bounds' size is what gets subtracted
    // below.
    box.setRotation(polarOffset.getAngle());
    final Rect bounds = box.toRect();
    // pos is the top-left corner of the rotated bounds centred on the offset point; adding half
    // the size back yields that point itself.
    final Distance pos = new Distance(srcCenter.getX() + newcos * polarOffset.radius - bounds.getWidth() / 2,
                                      srcCenter.getY() + newsin * polarOffset.radius - bounds.getHeight() / 2);
    box.setLocation(pos.x + bounds.getWidth() * .5,
                    pos.y + bounds.getHeight() * .5);

    return box;
  }

  /**
   * @see EdgeCostModel.
   *
   * @param label Vertex
   * @param edge Polyline
   * @param sourceNode NodeLayout
   * @param targetNode NodeLayout
   * @return EdgeList
   */
  public EdgeList createEdgeLabelLayouts(Vertex label, Polyline edge,
                                         NodeLayout sourceNode,
                                         NodeLayout targetNode) {
    final EdgeList result = new EdgeList();
    // The single candidate is open exactly when the label's placement is open.
    final boolean open = label.getPlacement().isOpen();
    final Object data = label.getUserData();
    final BasicEdgeData entry = new BasicEdgeData(label.getLabelModel(), data, label, open);
    result.add(entry);
    return result;
  }

}
