/*
 * A curve that ignores its input: the falloff is always 1 and no value is ever out of range.
 */
package app.layout.force;

class ConstantProfile implements CurveFunction {
   public double falloff(double value) {
      return 1.0D;
   }

   public boolean isOutOfRange(double value) {
      return false;
   }

   @Override
   public String getName() {
      return "Constant";
   }
}
