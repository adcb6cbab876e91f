/*
 * Falls linearly from 1 at 0 to 0 at 2, for example 0.5 gives 0.75; inputs of 2 or more give 0,
 * and negative inputs give values above 1.
 */
package app.layout.force;

class LinearDecline implements CurveFunction {
    @Override
    public double falloff(double x) {
       if (isOutOfRange(x)) {
          return 0d;
       } else {
          return 1 - (x / 2d);
       }
    }

    @Override
    public boolean isOutOfRange(double x) {
       return x >= 2d;
    }

    @Override
    public String getName() {
       return "Linear Dec 0.5";
    }
}
