package app.layout.force;

/**
 * A force around a group: FIXED keeps the nodes inside the group's box, OUTER keeps other nodes
 * outside it, INNER holds the group's own box inside its parent. The factor scales the force
 * between its minimum and maximum; the spacing is the distance the force keeps.
 */
class Layer implements Force {
   static final int FIXED = 0;
   static final int INNER = 1;
   static final int OUTER = 2;

   private final Force force;
   private int kind;
   private final float minimum;
   private final float maximum;
   private double spacing;

   Layer( final Force force, final int kind, final float minimum, final float maximum ) {
      this.force = force;
      this.kind = kind;
      this.minimum = minimum;
      this.maximum = maximum;
   }

   int getKind() {
      return kind;
   }

   void setKind( final int kind ) {
      this.kind = kind;
   }

   double getSpacing() {
      return spacing;
   }

   void setSpacing( final double spacing ) {
      this.spacing = spacing;
   }

   public ReadablePosition applyForce( final LayoutNodeView node, final LayoutContext context, final Displacement result ) {
      force.applyForce( node, context, result );
      final double length = result.length();
      if ( length > maximum && length > 0.0 ) {
         result.scale( maximum / length );
      } else if ( length < minimum ) {
         result.reset();
      }
      return result;
   }
}
