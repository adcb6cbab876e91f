/*
 * Maps a point's x to a fraction of the owner's horizontal extent. The left edge gives 0 and the
 * right edge gives 1, or the other way round when reversed is set.
 */
package app.overlay;

final class LinearMapper extends Renderer {
   private double origin = 0.0;
   private double end;
   /**
    * A tiny non-zero scale avoids dividing by zero before setOwner runs or when the owner's bounds
    * have zero width.
    */
   private double scale = 1.0E-16;
   private final boolean reversed;

   public LinearMapper() {
      this(false);
   }

   public LinearMapper(boolean reversed) {
      super();
      this.end = this.origin + this.scale;
      this.reversed = reversed;
   }

   public void setOwner(EditableValue owner) {
      this.origin = owner.getBounds().getX();
      this.scale = owner.getBounds().getWidth();
      if (this.scale == 0.0) {
         this.scale = 1.0E-16;
      }

      this.end = this.origin + this.scale;
   }

   public double measure(ConnectionEnd point) {
      // With an owner at x 100 and width 200, a point at x 150 gives 0.25, or 0.75 when reversed.
      return !this.reversed ? (point.getX() - this.origin) / this.scale : (this.end - point.getX()) / this.scale;
   }

   /**
    * The copy keeps only the direction; its range goes back to the defaults until setOwner is
    * called.
    */
   public Renderer copy() {
      return new LinearMapper(this.reversed);
   }
}
