/*
 * Sweep handler that pairs a chain node with a graph node; bounds and reversal are read from the
 * chain node on each call, and the pairing never changes.
 */
package app.graph.route;

import app.geom.Rect;
import app.geom.SweepHandler;
import app.graph.Node;

class PlacedEdge implements SweepHandler
{
  private final ChainNode edge;
  private final Node placement;

  PlacedEdge(ChainNode edgeRef, Node blockerRef)
  {
    this.edge = edgeRef;
    this.placement = blockerRef;
  }

  public Rect getBounds()
  {
    return edge.getBounds();
  }

  public boolean isReversed()
  {
    return edge.isReversed();
  }

  public ChainNode getEdgeRef()
  {
    return edge;
  }

  public Node getPlacement()
  {
    return placement;
  }
}
