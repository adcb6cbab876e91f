package app.layout.force;

/**
 * Computes the forces on one node; the batches of a synchronous step run these before any node
 * moves.
 */
class RelaxTask implements Runnable {
   private final NodeSwapLayout layout;
   private final LayoutNode node;
   private final LayoutContext context;

   RelaxTask( final NodeSwapLayout layout, final LayoutNode node, final LayoutContext context ) {
      this.layout = layout;
      this.node = node;
      this.context = context;
   }

   public void run() {
      layout.applyForces( node, context );
   }

   LayoutNode getNode() {
      return node;
   }
}
