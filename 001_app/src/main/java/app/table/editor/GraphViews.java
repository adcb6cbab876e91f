package app.table.editor;

import java.util.EventObject;

/**
 * The event telling an {@link ItemObserver} that a host was added to or removed from a source's
 * targets.
 */
public final class GraphViews extends EventObject {
   private final ComponentHost item;

   GraphViews(Object source, ComponentHost item) {
      super(source);
      this.item = item;
   }
}
