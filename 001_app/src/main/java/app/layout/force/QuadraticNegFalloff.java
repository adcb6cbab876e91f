/*
 * Returns (1 − x)² below 1 and 0 from 1 up, so 0 maps to 1 and 0.5 to 0.25.
 */
package app.layout.force;

class QuadraticNegFalloff implements CurveFunction {

   public double falloff( final double x ) {

      if ( isOutOfRange( x ) ) return 0d;

      return (1-x) * (1-x);
   }

   public boolean isOutOfRange( final double x ) {
      return x >= 1d;
   }

   public String getName() {
      return "Quad Neg";
   }

}
