/*
 * Exposes layout-node geometry to LayoutMetrics users by casting each Object argument to
 * NodeGeometryModel and reading its width, height, insets and lines, so callers must pass only
 * such nodes. Horizontal limits come from the content bounds given at construction. The node list
 * and the stored per-node insets come from the shared Context.
 */
package app.layout;

import java.awt.geom.Rectangle2D;
import java.util.Collection;

import app.geom.DoubleInsets;
import app.graph.Node;
import app.overlay.EditableValue;

final class NodeGeometryAccessor
  implements LayoutMetrics
{
  private final Rectangle2D bounds;
  private final Context graph;

  NodeGeometryAccessor(Rectangle2D contentBounds, Context cache)
  {
    this.bounds = contentBounds;
    this.graph = cache;
  }

  public double getNodeWidth(Object node) {
    return ((NodeGeometryModel)node).getWidth();
  }

  public void setNodeWidth(Object node, double width) {
    ((NodeGeometryModel)node).setWidth(width);
  }

  public double getNodeHeight(Object node) {
    return ((NodeGeometryModel)node).getHeight();
  }

  public DoubleInsets getNodeInsets(Object node) {
    return ((NodeGeometryModel)node).getInsets();
  }

  public int getNodeIndex(Object node) {
    return ((NodeGeometryModel)node).getLineCount();
  }

  public Collection getChildren(Object node) {
    return ((NodeGeometryModel)node).getLines();
  }

  /**
   * Builds horizontal-only insets; top and bottom are zero.
   */
  public DoubleInsets createInsets(double left, double right) {
    return new DoubleInsets(0.0D, left, 0.0D, right);
  }

  public double getTop(DoubleInsets insets)
  {
    return insets.top;
  }

  public double getBottom(DoubleInsets insets) {
    return insets.bottom;
  }

  public double getLeft(DoubleInsets insets) {
    return insets.left;
  }

  public double getRight(DoubleInsets insets) {
    return insets.right;
  }

  /**
   * Minimum and maximum x are the left and right edges of the content bounds.
   */
  public double getMinX() {
    return this.bounds.getX();
  }

  public double getMaxX() {
    return this.bounds.getMaxX();
  }

  /**
   * Reads x from the given graph table, not from the stored bounds.
   */
  public double getPositionX(EditableValue nestedTable, Node node) {
    return nestedTable.getX(node);
  }

  public Collection getNodes() {
    return this.graph.nodes;
  }

  public DoubleInsets getCachedInsets(Object node) {
    return (DoubleInsets)this.graph.insetsByNode.get(node);
  }
}
