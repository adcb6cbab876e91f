package app.layout.force;

/**
 * Powers and limits the forces use.
 */
final class MathUtil {

   private MathUtil() {
   }

   /**
    * base to an integer exponent, by repeated squaring.
    */
   static double power( double base, int exponent ) {
      if ( exponent < 0 ) {
         return 1.0 / power( base, -exponent );
      }
      double result = 1.0;
      while ( exponent > 0 ) {
         if ( ( exponent & 1 ) != 0 ) {
            result *= base;
         }
         base *= base;
         exponent >>= 1;
      }
      return result;
   }

   static double pow( final double base, final int exponent ) {
      return power( base, exponent );
   }

   /**
    * The value of a force law of the given mode (its exponent) at x.
    */
   static double scaleByMode( final double x, final int mode ) {
      return power( x, mode );
   }

   /**
    * value, at most max.
    */
   static double limit( final double value, final double max ) {
      return Math.min( value, max );
   }
}
