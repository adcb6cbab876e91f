/*
 * Linear interpolation between fixed start and end values, driven by a parameter t set through
 * accept; getCurrent and getValue return the same blend.
 */
package app.overlay;

final class Interpolator implements ViewLayer {
   private final double start;
   private final double end;
   private double t = 0.0D;

   public Interpolator(double start, double end) {
      this.start = start;
      this.end = end;
   }

   public void accept(double t) {
      this.t = t;
   }

   /**
    * With start 10, end 20 and t 0.25: 0.75*10 + 0.25*20 = 12.5. At the initial t of 0 this
    * returns start, and t outside 0..1 extrapolates.
    */
   public double getCurrent() {
      return (1.0D - this.t) * this.start + this.t * this.end;
   }

   public double getValue() {
      return (1.0D - this.t) * this.start + this.t * this.end;
   }
}
