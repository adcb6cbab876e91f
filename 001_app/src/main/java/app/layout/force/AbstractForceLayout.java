/*
 * Base for activatable force layouts that carry an origin position and a scale, both read and
 * replaced through plain accessors. The no-argument constructor uses a fresh DefaultMutableVector
 * as origin and a scale of 150, and the two-argument one starts active.
 */
package app.layout.force;

public abstract class AbstractForceLayout extends ActivatableForce {


   protected ReadablePosition origin;
   protected double scale;

   private static final int DEFAULT_SCALE = 150;

   protected AbstractForceLayout() {
      this( new DefaultMutableVector(), DEFAULT_SCALE );
   }

   protected AbstractForceLayout( final ReadablePosition origin, final double scale  ) {
      this ( origin, scale, true );
   }

   protected AbstractForceLayout( final ReadablePosition origin, final double scale, final boolean active ) {
      super( active );
      this.origin = origin;
      this.scale = scale;
   }

   /**
    * Leaves the origin null and the scale 0 until the setters are called.
    */
   protected AbstractForceLayout( final boolean active ) {
      super( active );
   }

// -------------------------

   public ReadablePosition getOrigin() {
      return origin;
   }

   public void setOrigin( final ReadablePosition origin ) {
      this.origin = origin;
   }

   public double getScale() {
      return scale;
   }

   public void setScale( final double scale ) {
      this.scale = scale;
   }
}
