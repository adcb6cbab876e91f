package app.layout.force;

/**
 * SpringForceApplier reads getMin as the route length.
 */
interface NodeSpan {

   public double getMin();

   public double getMax();

   public Node2 getMinNode();

   public Node2 getMaxNode();
}
