/*
 * Adapts a node's edge cursor to a Java Iterable; each iterator call opens a new cursor.
 */
package app.config;

import app.graph.Arc;
import app.graph.Node;

import java.util.Iterator;

class NodeEdgeIterable
  implements Iterable<Arc>
{
  final Node node;

  NodeEdgeIterable(Node node)
  {
    this.node = node;
  }

  public Iterator<Arc> iterator()
  {
    return EdgeIterators.of(this.node.newEdgeCursor());
  }
}
