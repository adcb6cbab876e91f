/*
 * Passes each layout step event to the grid of the handler's feature: it first adds the node key
 * with x, y and width, then removes it with height, depth and scale.
 */
package app.layout.force;

class NodeMovedListener implements GraphEventListener {
   private final GridNodeHandler handler;

   NodeMovedListener(GridNodeHandler handler) {
      this.handler = handler;
   }

   public void onGraphEvent(LayoutStepEvent event) {
      NodeGridFeature.getGrid(GridNodeHandler.featureOf(this.handler)).addNode(event.getNode().getKey(), event.getX(), event.getY(), event.getWidth());
      NodeGridFeature.getGrid(GridNodeHandler.featureOf(this.handler)).removeNode(event.getNode().getKey(), event.getHeight(), event.getDepth(), event.getScale());
   }
}
