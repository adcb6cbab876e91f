/*
 * Curve that is 0 for values up to 0.75 and 4v − 3 above that, so 0.9 gives 0.6.
 */
package app.layout.force;

class LinearFunction implements CurveFunction {
   public double falloff(double value) {
      return this.isOutOfRange(value) ? 0.0D : 4.0D * value - 3.0D;
   }

   public boolean isOutOfRange(double value) {
      return value <= 0.75D;
   }

   public String getName() {
      return "Linear 0.75";
   }
}
