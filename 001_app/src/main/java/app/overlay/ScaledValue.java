package app.overlay;

import app.config.AdjustableValue;

/**
 * A scaled value. Calls to {@link #setValue(double)} will set a value, which
 * can be read multiplied with a scale factor through {@link #getValue()}.
 */
final class ScaledValue implements AdjustableValue {

  private final double scale;
  private double value;

  public ScaledValue(double scaleFactor) {
    scale = scaleFactor;
  }

  /**
   * Example: scale 2 and a stored value of 3.5 read back as 7.0.
   */
  public double getValue() {
    return value * scale;
  }

  public void setValue(double v) {
    value = v;
  }
}
