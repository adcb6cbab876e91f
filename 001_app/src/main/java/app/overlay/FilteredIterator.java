/*
 * Walks the arcs of one node through its reverse cursor and hands some of them to a NodeTraversal,
 * sharing that traversal's pending collection, visited flags and graph. hasMore keeps stepping the
 * cursor until the traversal has pending work or the arcs run out.
 */
package app.overlay;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Node;

final class FilteredIterator implements ItemIterator {
   private final Node start;
   private final ArcIterator cursor;
   private final NodeTraversal traversal;

   FilteredIterator(NodeTraversal traversal, Node start, Node eno) {
      this.traversal = traversal;
      this.start = start;
      this.cursor = eno.newReverseCursor();
   }

   public boolean hasMore() {
      boolean flag = ConnectionEnd.flag;

      // Arcs are only consumed while nothing is pending in the traversal.
      while(this.cursor.hasCurrent()) {
         boolean empty = this.traversal.pending.isEmpty();
         // When ConnectionEnd.flag is set, the result is decided on the first check: true exactly
         // when pending is non-empty.
         if (flag) {
            return !empty;
         }

         if (!empty) {
            break;
         }

         Arc arc = this.cursor.getNode();
         Node node = this.traversal.graph.nodeAt(arc.getTarget());
         // An arc is handed to visitArc only if it is not a loop, its target is not start, and
         // that target is either the traversal's folder node or already marked visited.
         if (!arc.isLoop() && (node == NodeTraversal.getFolderNode(this.traversal) || this.traversal.visited.get(node.getIndex())) && node != this.start) {
            this.traversal.visitArc(arc);
         }

         this.cursor.advance();
      }

      // True once every arc has been consumed; false when the loop stopped because the traversal
      // had pending items.
      return !this.cursor.hasCurrent();
   }
}
