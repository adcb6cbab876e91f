package app.overlay;

/**
 * Told after each step of a view animation that changed the view.
 */
interface Listener {
   void notifyChanged();
}
