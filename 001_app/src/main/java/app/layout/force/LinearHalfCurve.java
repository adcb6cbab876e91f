/*
 * Zero up to 0.5, then rising linearly as 2d-1, e.g. 0.75 gives 0.5 and 1.0 gives 1.
 */
package app.layout.force;

class LinearHalfCurve implements CurveFunction {
    public double falloff(double d) {
        if (isOutOfRange(d))
            return 0.0D;
        return 2.0D * d - 1.0D;
    }

    public boolean isOutOfRange(double d) {
        return d <= 0.5D;
    }

    public String getName() {
        return "Linear 0.5";
    }
}
