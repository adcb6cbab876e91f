package app.layout.force;

public interface Force {

   /**
    * Lower bound on distances and squared distances, so divisions stay finite.
    */
   public final static double EPSILON = 0.001d;

   /**
    * Computes the force acting on the given node and adds it to the target vector.
    *
    * @param node      source node
    * @param context   context
    * @param targetVector vector that receives the result
    * @return the target vector
    */
   public ReadablePosition applyForce( final LayoutNodeView node, final LayoutContext context, final Displacement targetVector );

}
