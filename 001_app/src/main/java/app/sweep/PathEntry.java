package app.sweep;

import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeList;

/**
 * An entry for a path in the SubstructureFinder result
 * list. It stores the head of the path, the nodes of the path and the
 * edges of the path.
 */
class PathEntry
{
  //~ Instance/static variables ..............................................

  /** the first node on the path, or null */
  private final Node head;

  /** the nodes of the path */
  private final Bundle edge;

  /** the edges of the path */
  private final NodeList route;

  //~ Constructors ...........................................................

  /**
   * Creates a new PathEntry instance.
   */
  public PathEntry(
    Node   head,
    Bundle edge,
    NodeList route)
  {
    // Head may be null when the path has no ends; the other two fields are taken as given.
    this.head  = head;
    this.edge  = edge;
    this.route = route;
  }

  //~ Methods ................................................................

  static Bundle getEdge(PathEntry c)
  {
    // Static accessors take the entry as an argument and do not check it for null.
    return c.edge;
  }

  static Node getHead(PathEntry c)
  {
    return c.head;
  }

  static NodeList getRoute(PathEntry c)
  {
    return c.route;
  }
}
