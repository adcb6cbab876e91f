package app.layout2.routing;

import java.awt.geom.Rectangle2D;

import app.graph.Bundle;
import app.graph.Node;
import app.layout2.LayoutGraph;

/**
 * Determines the area for placing graph parts.
 */
public interface BoundsCalculator {

  /**
   * Computes the area which determines the bounds of the graph parts
   * given by subBundle.
   *
   * @param graph the given graph which contains the graph parts
   * @param owner the node the bounds are computed for
   * @param subBundle the graph parts
   * @return the computed bounds
   */
  public Rectangle2D computeBounds(LayoutGraph graph, Node owner, Bundle subBundle);
}
