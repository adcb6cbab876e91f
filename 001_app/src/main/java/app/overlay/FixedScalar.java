/*
 * Scale that reports the same value on both axes; the setters ignore their argument, so the value
 * never changes. ZERO and ONE are shared instances for 0 and 1.
 */
package app.overlay;

import z.config.ScaleSetter;

final class FixedScalar implements ScaleSetter, ScaleProvider {
    public static final FixedScalar ZERO=new FixedScalar(0);
    public static final FixedScalar ONE=new FixedScalar(1);
    private final double d;

    public FixedScalar(double d) {
        this.d=d;
    }

    public void setScaleY(double scale1) {

    }

    public void setScaleX(double scale1) {

    }

    public void setScale(double scale1) {

    }

    public double getScaleX() {
        return this.d;
    }

    public double getScaleY() {
        return this.d;
    }
}
