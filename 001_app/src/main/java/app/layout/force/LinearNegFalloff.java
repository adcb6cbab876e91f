/*
 * Falls linearly from 1 at 0 to 0 at 0.75 and gives 0 from 0.75 up, so 0.375 maps to 0.5.
 */
package app.layout.force;

class LinearNegFalloff implements CurveFunction {

   public double falloff( final double x ) {

      if ( isOutOfRange( x ) ) return 0d;

      return -4d * x / 3d + 1;
   }


   public boolean isOutOfRange( final double x ) {
      return x >= 0.75d;
   }


   public String getName() {
      return "Linear 0.75 NEG";
   }

}
