package app.layout.force;

/**
 * Moves a node along its summed force: the step is the force length times the registry's maximum
 * speed, at most the maximum displacement, scaled by the node's damping. Fixed nodes (mass 1) and
 * settled ones stay.
 */
class DefaultForceApplier implements ForceApplier2 {

   public void apply( final LayoutNode node, final LayoutContext context, final Displacement targetVector ) {
      if ( node.getMass() == 1.0 || node.isSettled() ) {
         return;
      }
      final Position2 force = node.getForce();
      targetVector.set( force.getX(), force.getY(), force.getZ() );
      final double length = targetVector.length();
      if ( length == 0.0 || Double.isNaN( length ) || Double.isInfinite( length ) ) {
         return;
      }
      final double step = Math.min( length * context.getMaxSpeed(), context.getMaxDisplacement() ) * node.getDamping();
      targetVector.scale( step / length );
      node.applyOffset( targetVector );
   }
}
