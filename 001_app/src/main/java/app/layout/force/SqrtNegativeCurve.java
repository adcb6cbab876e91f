/*
 * Gives sqrt(1-d) below 1, e.g. 0.75 gives 0.5, and zero at or above 1.
 */
package app.layout.force;

class SqrtNegativeCurve implements CurveFunction {
    public double falloff(double d) {
        if (isOutOfRange(d))
            return 0.0D;
        return Math.sqrt(1.0D - d);
    }

    public boolean isOutOfRange(double d) {
        return d >= 1.0D;
    }

    public String getName() {
        return "Sqrt Neg";
    }
}
