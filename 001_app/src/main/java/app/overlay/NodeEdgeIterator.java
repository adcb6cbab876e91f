package app.overlay;

import app.graph.PathIterator;

/**
 * A cursor over the bends of a connector.
 */
public interface NodeEdgeIterator extends PathIterator {
   /** The bend at the cursor. */
   Bend getLayer();

   default Bend current() {
      return (Bend) getCurrent();
   }

   default boolean isValid() {
      return hasCurrent();
   }
}
