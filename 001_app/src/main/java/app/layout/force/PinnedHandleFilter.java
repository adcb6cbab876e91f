package app.layout.force;

import app.config.AbstractFilter;
import app.graph.IntMap;

/**
 * True for the offset-graph nodes whose handle is pinned.
 */
final class PinnedHandleFilter extends AbstractFilter {
   private final IntMap handles;

   PinnedHandleFilter( final ConstraintApplier owner, final IntMap handles ) {
      this.handles = handles;
   }

   public boolean getBool( final Object node ) {
      final Handle handle = (Handle) handles.get( node );
      return handle != null && handle.isPinned();
   }
}
