package mirira;

import app.geom.Rect;
import app.geom.SweepHandler;
import app.graph.Node;

/**
 * Associates a node with its layout rectangle and an arbitrary payload.
 */
public class NodeEntry implements SweepHandler
{
  /**
   * The actual node
   */
  private Node node;

  /**
   * The actual layout node
   */
  private Rect layoutNode;

  /**
   * Arbitrary data attached to this entry.
   */
  private Object payload;
  
  /**
   * Payload stays null until setPayload is called.
   */
  public NodeEntry(Node n, Rect ln)
  {
    node = n;
    layoutNode = ln;
  }

  public Node getNode()
  {
    return node;
  }

  /**
   * The rectangle is fixed at construction, and no setter exists.
   */
  public Rect getBounds()
  {
    return layoutNode;
  }

  /**
   * Returns the payload of this instance
   */
  public Object getPayload()
  {
    return payload;
  }

  /**
   * Setzt die Payload dieser Instanz
   */
  public void setPayload(Object o)
  {
    payload = o;
  }
}
