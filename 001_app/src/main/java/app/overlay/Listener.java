package app.overlay;

/**
 * Told after each step of a view animation that changed the view.
 */
interface Listener {
   void notifyChanged();

   /** An animation starts to show or move the item (a node's or an edge's realizer, a painted layer). */
   void added(Object item);

   /** The animation no longer shows or moves the item. */
   void removed(Object item);
}
