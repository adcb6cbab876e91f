package app.layout.force;

/**
 * Moves a node along its summed force: the step is the force length times the registry's maximum
 * speed, at most the maximum displacement, scaled by the node's damping, in the plane. Fixed nodes
 * (mass 1) and settled ones stay.
 */
class DefaultForceApplier implements NodeMover {

   public void apply( final LayoutNode node, final LayoutContext context, final Displacement targetVector ) {
      if ( node.getMass() == 1.0 || node.isSettled() ) {
         return;
      }
      final ReadablePosition force = node.getForce();
      // the layouts are plane: a force's z part (e.g. the random force's) would part nodes in a
      // depth the graph does not hold, and leave them on top of each other in the drawing
      targetVector.set( force.getX(), force.getY(), 0.0 );
      final double length = targetVector.length();
      if ( length == 0.0 || Double.isNaN( length ) || Double.isInfinite( length ) ) {
         return;
      }
      final double step = Math.min( length * context.getMaxSpeed(), context.getMaxDisplacement() ) * node.getDamping();
      targetVector.scale( step / length );
      node.applyOffset( targetVector );
   }
}
