/*
 * Curve that cubes positive inputs and gives 0 for zero or negative ones, so 0.5 maps to 0.125.
 */
package app.layout.force;

class CubicFalloff implements CurveFunction {

   @Override
   public double falloff( final double x ) {

      if ( isOutOfRange( x ) ) return 0d;

      return x * x * x;
   }


   @Override
   public boolean isOutOfRange( final double x ) {
      return x <= 0d;
   }


   @Override
   public String getName() {
      return "Cubic";
   }

}
