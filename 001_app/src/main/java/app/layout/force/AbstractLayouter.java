/*
 * Base class for layouters that keep a layout metrics object and a layout graph as protected state
 * for subclasses.
 */
package app.layout.force;

import app.layout2.LayoutGraph;

public abstract class AbstractLayouter {
   protected LayoutMetrics layouter;
   protected LayoutGraph graph;

   protected AbstractLayouter(LayoutMetrics layouter, LayoutGraph graph) {
      // The graph is checked before the metrics object, so a call with both null reports the
      // graph.
      if (graph == null) {
         throw new IllegalArgumentException("LayoutGraph must not be null");
      } else if (layouter == null) {
         throw new IllegalArgumentException("Layouter must not be null");
      } else {
         this.layouter = layouter;
         this.graph = graph;
      }
   }
}
