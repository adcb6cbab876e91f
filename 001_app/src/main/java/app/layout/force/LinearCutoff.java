/*
 * Passes positive inputs through unchanged with no upper bound, for example 3 gives 3, and maps
 * zero and negative inputs to 0.
 */
package app.layout.force;

class LinearCutoff implements CurveFunction {

   public double falloff(double x) {
      if (isOutOfRange(x)) {
         return 0d;
      } else {
         return x;
      }
   }

   public boolean isOutOfRange(double x) {
      return x <= 0;
   }

   public String getName() {
      return "Linear";
   }
}
