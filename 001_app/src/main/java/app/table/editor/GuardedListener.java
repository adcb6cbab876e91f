package app.table.editor;

/**
 * A listener that can be switched off while an editor sets its own components, so that the
 * change is not taken for user input.
 */
abstract class GuardedListener {
   private boolean active = true;

   boolean isActive() {
      return active;
   }

   void setActive(boolean b) {
      active = b;
   }

   void setListening(boolean b) {
      active = b;
   }

   void setUpdating(boolean b) {
      active = b;
   }
}
