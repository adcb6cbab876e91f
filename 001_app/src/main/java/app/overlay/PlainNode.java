package app.overlay;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * A connection end that paints nothing.
 *
 * @see ConnectionEnd
 */
final class PlainNode extends ConnectionEnd {

  // === Cloner

  PlainNode() {
  }

  /**
   * Copy constructor used by createCopy to clone another end's state.
   */
  PlainNode(ConnectionEnd source) {
    super(source);
  }

  public ConnectionEnd createCopy(ConnectionEnd source) {
    return new PlainNode(source);
  }

  // === Methods

  /**
   * Tests whether this node is hit at the given point.
   * If it contains the point, the result is set to the centre of this node.
   */
  public boolean hitTest(double x, double y, double radius, double zoom, Point2D result) {
    // A hit inside the node snaps the result to its centre; otherwise the parent test decides.
    if (contains(x, y)) {
      result.setLocation(getCenterX(), getCenterY());
      return true;
    }
    else return super.hitTest(x, y, radius, zoom, result);
  }

  // === ConnectionEnd

  protected void paintNode(Graphics2D g) {
  }
}
