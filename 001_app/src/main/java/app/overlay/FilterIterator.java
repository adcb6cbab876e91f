package app.overlay;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Node;

/**
 * Steps through the arcs of a node while the traversal has nothing queued and
 * hands each arc that leads to the start node, to a visited node or that is
 * marked to the traversal.
 */
final class FilterIterator implements ItemIterator  {
  private final ArcIterator cursor;
  private final NodeTraversal traversal;
  
  FilterIterator(NodeTraversal traversal, Node node) {
    this.traversal = traversal;
    cursor = node.arcs();
  }
  
  public boolean hasMore() {
    // Stops as soon as the traversal queues something, so queued work is handled before further
    // arcs of this node are scanned.
    for(;;){
      if(cursor.ok() && traversal.queue.isEmpty()){
        final Arc arc = cursor.arc();
        final Node other = traversal.graph.nodeFor(arc.targetId());
        // Accepts an arc whose target is the start node, an already visited node or that is
        // marked.
        if (other == NodeTraversal.getStart(traversal) || traversal.visited.get(other.index()) || arc.isMarked()) {
          traversal.accept(arc);
        }
        cursor.next();
    	} else break;	
    }
    // Reports true only when every arc has been scanned, not when one remains.
    return !cursor.ok();
  }  
}
