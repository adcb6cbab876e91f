/*
 * Lets a graph's nodes be walked with a for-each loop by returning the graph's own node iterator.
 */
package app.config;

import app.graph.Graph;
import app.graph.Node;

import java.util.Iterator;

class NodeIterable
  implements Iterable<Node>
{
  final Graph graph;

  NodeIterable(Graph graph)
  {
    this.graph = graph;
  }

  public Iterator<Node> iterator()
  {
    return this.graph.nodes();
  }
}
