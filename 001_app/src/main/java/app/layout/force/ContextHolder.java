package app.layout.force;

/**
 * Per-node settings of a force layout kept on the graph: the attribute keys and the smallest step
 * a node may take.
 */
class ContextHolder {
   /** node attribute: a map the run allocated and frees at its end */
   static final Object KEY = "app.layout.force.ContextHolder.KEY";
   /** node attribute: a factor for the damping of each node */
   static final Object DAMPING_KEY = "app.layout.force.ContextHolder.DAMPING_KEY";
   /** node attribute: the step size of each node */
   static final Object STEP_KEY = "app.layout.force.ContextHolder.STEP_KEY";

   private double minimumStep;

   ContextHolder( final double minimumStep ) {
      this.minimumStep = minimumStep;
   }

   static double minimumStep( final ContextHolder holder ) {
      return holder.minimumStep;
   }
}
