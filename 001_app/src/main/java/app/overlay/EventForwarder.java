package app.overlay;

class EventForwarder extends EventBase {
   private final GraphViewManager manager;

   EventForwarder(GraphViewManager manager) {
      this.manager = manager;
   }

   /**
    * The event's data is ignored; any event makes the manager reload.
    */
   public void onEvent(EditableValue data) {
      this.manager.reload();
   }
}
