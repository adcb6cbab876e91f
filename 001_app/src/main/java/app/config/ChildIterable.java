package app.config;

import app.graph.Arc;
import app.graph.Node;
import java.util.Iterator;

/**
 * Turns a node into an iterable over the arcs of its linked cursor.
 */
class ChildIterable implements Iterable<Arc> {
  
  final Node node;

  ChildIterable( final Node node ) {
    this.node = node;
  }

  public Iterator<Arc> iterator() {
    // Each call creates a fresh cursor, so every iterator starts from the node's first arc.
    return EdgeIterators.fromCursor( node.newLinkedCursor() );
  }
  
}
