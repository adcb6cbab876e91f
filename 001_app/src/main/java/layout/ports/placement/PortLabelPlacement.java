/*
 * Records where one label tied to a node layout and an edge should go. The constructor fixes the
 * offsets from the label to the base of its node, based on whether the node's event point starts
 * or ends and whether the side is inverted. A caller then sets the perpendicular coordinate.
 * applyPlacement moves the node layout relative to the label location reported by the graph.
 * Static helpers build label candidates and test port constraint sides.
 */
package layout.ports.placement;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.Node;
import app.layout2.EventPoint;
import app.layout2.LayoutGraph;
import app.layout2.PortConstraint;
import app.layout2.SweepItem;

class PortLabelPlacement {
  private final Label label;
  private final Arc edge;
  private final SweepItem nodeLayout;
  private final double position;
  private final double width;
  private double coordinate;
  private double startOffset;
  private double endOffset;
  private final LayoutGraph graph;

  PortLabelPlacement(SweepItem nodeLayout,
    boolean invertSide, Label label, double position, Arc edge, LayoutGraph graph) {
	  final boolean _b = Config2.checks;
    this.nodeLayout = nodeLayout;
    this.label = label;
    this.edge = edge;
    this.graph = graph;
    this.position = position;
    this.width = nodeLayout.getSpan();
    // Compute metrics and offsets from the label to the base of its node.
    EventPoint eventPoint = nodeLayout.getEventPoint();
    // A start event centers the label, with both offsets at half the node size; a size of 10 gives
    // 5 and 5. When Config2.checks is false, the constructor stops after the first case that
    // applies.
    if (eventPoint.isStart()) {
      startOffset = nodeLayout.getSize() / 2.0d;
      endOffset = startOffset;
      if (!_b) return;
    }
    boolean isEndNode = eventPoint.isEnd();
    // Exactly one of an end event or an inverted side puts the size plus the computed extent into
    // startOffset and zero into endOffset.
    if (isEndNode ^ invertSide) {
      endOffset = 0.0d;
      startOffset = nodeLayout.getSize() + LabelMath.computeExtent(nodeLayout);
      if (!_b) return;
    }
    startOffset = 0.0d;
    endOffset = nodeLayout.getSize() + LabelMath.computeExtent(nodeLayout);
  }

  public void applyPlacement() {
    Distance labelLocation = graph.getLabelLocation(label.getModel());
    double x;
    // A positive endOffset shifts x left by that amount; otherwise x moves by startOffset minus
    // the node size, so startOffset 14 and size 10 move it 4 to the right.
    if (endOffset > 0.0d)
      x =
        labelLocation.getX()
          + label.getOffset()
          - endOffset;
    else
      x =
        labelLocation.getX()
          + label.getOffset()
          + startOffset
          - nodeLayout.getSize();
    // Subtracting half the width centers the span on the coordinate.
    double y = labelLocation.getY() + coordinate - getWidth() * 0.5;
    getNodeLayout().setLocation(x, y);
  }

  public Label getLabel() {
    return label;
  }

  public Arc getEdge() {
    return edge;
  }

  public double getPosition() {
    return position;
  }

  public SweepItem getNodeLayout() {
    return nodeLayout;
  }

  public double getCoordinate() {
    return coordinate;
  }

  public void setCoordinate(double perpDistance) {
    coordinate = perpDistance;
  }

  public double getWidth() {
    return width;
  }

  public double getTotalExtent() {
    return endOffset + startOffset;
  }

  public double getStartOffset() {
    return endOffset;
  }

  public double getEndOffset() {
    return startOffset;
  }

  static LabelCandidate create(Node source,
    LayoutContext context, LayoutGraph layout, double heightProportion) {
    return new LabelCandidate(source, context, layout, heightProportion, null);
  }

  /**
   * A missing or undefined constraint accepts any side.
   */
  private static boolean isCompatible(PortConstraint portConstraint, byte side) {
    return portConstraint == null
      || portConstraint.isUndefined()
      || portConstraint.getSide() == side;
  }

  static boolean matches(PortConstraint portConstraint, byte side) {
    return isCompatible(portConstraint, side);
  }
}
