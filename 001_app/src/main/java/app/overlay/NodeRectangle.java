package app.overlay;

import java.awt.geom.Rectangle2D;

/**
 * Class adapts node instances to the Rectangle API. Only the bounds accessors
 * are supported.
 */
final class NodeRectangle extends Rectangle2D {
  /**
   * The encapsulated node.
   */
  private final ConnectionEnd node;

  /**
   * Creates a new NodeRectangle instance.
   * @param node the node to be encapsulated in order to be used as rectangle instance
   */
  protected NodeRectangle(final ConnectionEnd node) {
    this.node = node;
  }

  
  /**
   * Only the bounds accessors work. Intersection and union return null, outcode is always 0, and
   * setRect does nothing.
   */
  public Rectangle2D createIntersection(final Rectangle2D rectangle) {
    return null;
  }

  
  public Rectangle2D createUnion(final Rectangle2D rectangle) {
    return null;
  }

  
  public int outcode(final double x, final double y) {
    return 0;
  }

  
  public void setRect(double x, double y, double w, double h) {
    // noop
  }

  
  public double getHeight() {
    return node.getHeight();
  }

  
  public double getWidth() {
    return node.getWidth();
  }

  
  public double getX() {
    return node.getX();
  }

  
  public double getY() {
    return node.getY();
  }

  
  /**
   * Reports non-empty even when the node has zero width or height.
   */
  public boolean isEmpty() {
    return false;
  }
}
