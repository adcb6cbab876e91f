package app.overlay;

import java.util.Iterator;

/**
 * The order in which the items of a graph are painted: iterate gives nodes (mode bit 1) and edges
 * (mode bit 2) from the bottom up, iterateReverse from the top down, as hit tests need them.
 * Implementors name the two orders either iterate/iterateReverse or forward/backward.
 */
public interface FeatureSet {
   default Iterator iterate(EditableValue graph, int mode) {
      return forward(graph, mode);
   }

   default Iterator iterateReverse(EditableValue graph, int mode) {
      return backward(graph, mode);
   }

   default Iterator forward(EditableValue graph, int mode) {
      return iterate(graph, mode);
   }

   default Iterator backward(EditableValue graph, int mode) {
      return iterateReverse(graph, mode);
   }
}
