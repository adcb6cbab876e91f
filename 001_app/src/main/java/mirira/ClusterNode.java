/*
 * Holds a node's position, its layout rectangle and a set of neighbouring nodes. addNeighbor
 * records the relation on both sides, so isNeighbor answers the same either way. getBounds exposes
 * the rectangle to sweep handling.
 */
package mirira;

import app.geom.Rect;
import app.geom.SweepHandler;
import app.graph.Node;
import java.util.HashSet;

final class ClusterNode implements SweepHandler
{
  private Node node;

  private double x;

  private double y;

  private Rect layoutNode;

  /**
   * the nodes registered as neighbours of this node
   */
  private HashSet neighbors;

  ClusterNode(Node n2)
  {
    node = n2;
  }

  Node getNode()
  {
    return node;
  }

  double getX()
  {
    return x;
  }

  void setX(double pX)
  {
    x = pX;
  }

  double getY()
  {
    return y;
  }

  void setY(double pY)
  {
    y = pY;
  }

  Rect getLayoutNode()
  {
    return layoutNode;
  }

  void setLayoutNode(Rect pLayoutNode)
  {
    layoutNode = pLayoutNode;
  }

  void addNeighbor(ClusterNode n)
  {
    if (neighbors == null)
    {
      neighbors = new HashSet();
    }
    // The sets store the plain Node rather than the ClusterNode, and are created on first use. A
    // null set means no neighbours, and repeated adds leave one entry.
    neighbors.add(n.node);

    if (n.neighbors == null)
    {
      n.neighbors = new HashSet();
    }
    n.neighbors.add(node);
  }

  boolean isNeighbor(ClusterNode cn)
  {
    return neighbors != null && neighbors.contains(cn.node);
  }

  public Rect getBounds()
  {
    return getLayoutNode();
  }
}
