/*
 * Gives 1-2d below 0.5, e.g. 0.25 gives 0.5, and zero from 0.5 upward.
 */
package app.layout.force;

class LinearHalfNegCurve implements CurveFunction {
    public double falloff(double d) {
        if (isOutOfRange(d))
            return 0.0D;
        return -2.0D * d + 1.0D;
    }

    public boolean isOutOfRange(double d) {
        return (d >= 0.5D);
    }

    public String getName() {
        return "Linear 0.5 NEG";
    }
}
