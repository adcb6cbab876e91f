/*
 * Curve falling from 1 at 0 to 0 at 1 as the cube of (1 - p), for example 0.5 gives 0.125; values
 * of 1 and above give 0, and negative inputs give results above 1.
 */
package app.layout.force;

class CubicNegFalloff implements CurveFunction {
    public double falloff(double p) {
       if (this.isOutOfRange(p)) {
          return 0d;
       }
       return (1 - p) * (1 - p) * (1 - p);
    }

    public boolean isOutOfRange(double x) {
       return x >= 1;
    }

    public String getName() {
       return "Cubic Neg";
    }
}
