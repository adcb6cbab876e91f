/*
 * Reacts to every selection event by calling reload on the GraphViewManager given at construction.
 */
package app.overlay;

class EventForwarder implements SelectionListener {
   private final GraphViewManager manager;

   EventForwarder(GraphViewManager manager) {
      this.manager = manager;
   }

   public void onGraph2DSelectionEvent(SelectionEvent e) {
      this.manager.reload();
   }
}
