package app.overlay;

import app.config.AdjustableValue;

/**
 * A constant value. Calls to {@link #setValue(double)} are ignored.
 */
final class FixedValue implements AdjustableValue {
  /**
   * Ignored, so the shared ZERO and ONE instances can never change.
   */
  public void setValue(double value) {
    // do nothing
  }

  public double getValue() {
    return value;
  }

  private final double value;
  public static final FixedValue ZERO = new FixedValue (0.0);
  public static final FixedValue ONE = new FixedValue (1.0);

  public FixedValue(double value) {
    this.value = value;
  }
}
