package app.algorithm;

import java.awt.geom.Rectangle2D;

import app.geom.Rect;
import app.graph.Bundle;
import app.graph.Node;
import app.layout2.LayoutGraph;
import app.layout2.routing.BoundsCalculator;

/**
 * Provider that returns the bounds of a node in the layout graph.
 */
class NodeBoundsProvider implements BoundsCalculator {
  /**
   * Return the bounds of the given vertex.
   */
  public Rectangle2D computeBounds(LayoutGraph g, Node v, Bundle d) {
    Rect r = g.getNodeBounds(v);

    // Each call builds a new rectangle from the node bounds, so callers may modify it.
    return new Rectangle2D.Double(r.getX(), r.getY(),
        r.getWidth(), r.getHeight());
  }
}
