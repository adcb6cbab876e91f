package app.config;

import app.graph.Arc;
import app.graph.Graph;
import java.util.Iterator;

/**
 * Turns a graph into an iterable over its arcs.
 */
class GraphNodeIterable implements Iterable<Arc> {

  final Graph graph;

  GraphNodeIterable( final Graph graph ) {
    this.graph = graph;
  }

  public Iterator<Arc> iterator() {
    // Despite the class name, this iterates the graph's arcs, not its nodes.
    return graph.arcIterator();
  }

}
