package app.overlay;

import java.util.Iterator;

import app.config.FilteredIterator;
import app.config.NodePredicate;
import app.graph.Arc;
import app.graph.Node;

/**
 * The nodes (mode bit 1) and edges (mode bit 2) among the elements of another iteration, in its
 * order.
 */
final class FilteredNodeIterator extends FilteredIterator {
   FilteredNodeIterator(EditableValue graph, Iterator elements, final int mode, boolean forward) {
      super(elements, new NodePredicate() {
         public boolean test(Object o) {
            return (o instanceof Node && (mode & 1) != 0) || (o instanceof Arc && (mode & 2) != 0);
         }
      });
   }
}
