/*
 * Reports a node's degree and a range taken from the graph's Y values. With a Bounds entry, the
 * range is the center Y plus or minus half the Bounds height; without one, it runs from the node's
 * Y to Y plus its height. A null attribute map acts as if no node had Bounds.
 */
package app.layout.force;

import app.graph.Attributes;
import app.graph.Node;
import app.geom.Bounds;

class NodeExtentProvider implements LaneAssignment {

  private final Result context;

  private final Attributes bounds;

  NodeExtentProvider (Result context, Attributes bounds) {
    this.context = context;
    this.bounds = bounds;
  }

  public int getDegree (final Node node) {
    return node.getDegree();
  }

  public double getMinX (final Node node) {
    final Bounds w = (bounds == null) ? null : (Bounds)this.bounds.get(node);
    if (w != null) {
      return (this.context.getGraph()).getCenterY(node)-w.getHeight()/2.0;
    } else {
      return (this.context.getGraph()).getNodeY(node);
    }
  }

  public double getMaxX (final Node node) {
    final Bounds w = (bounds == null) ? null : (Bounds)this.bounds.get(node);
    if (w != null) {
      return (this.context.getGraph()).getCenterY(node)+w.getHeight()/2.0;
    } else {
      return ((this.context.getGraph()).getNodeY(node)+
              (this.context.getGraph()).getNodeHeight(node));
    }
  }

}
