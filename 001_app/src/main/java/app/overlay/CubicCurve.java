/*
 * Stores the four coefficients of a cubic polynomial in t and evaluates it.
 */
package app.overlay;

final class CubicCurve {
   float constant;
   float linear;
   float quadratic;
   float cubic;

   public CubicCurve(float constant, float linear, float quadratic, float cubic) {
      this.constant = constant;
      this.linear = linear;
      this.quadratic = quadratic;
      this.cubic = cubic;
   }

   /**
    * Horner form: with coefficients 1, 2, 0, 1 (constant to cubic) and t = 2, ((1*2+0)*2+2)*2+1 =
    * 13.
    */
   public float evaluate(float t) {
      return ((this.cubic * t + this.quadratic) * t + this.linear) * t + this.constant;
   }
}
