package app.overlay;

/**
 * Session whose activate and deactivate do nothing.
 */
class NoOpListener implements Session {
   public void begin() {
   }

   public void end() {
   }
}
