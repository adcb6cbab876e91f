/*
 * Fans one double out to four targets, each getting the same value through setValue in the order x
 * scale, y scale, x axis, y axis. The package-level static getters hand each target back to code
 * that holds a PlotScales.
 */
package app.overlay;

import app.config.AdjustableValue;
import app.config.DoubleCallback;

final class PlotScales implements DoubleCallback {

  public PlotScales(boolean invert) {
    // Only the x scale follows the invert flag; the other three are shared fixed constants.
    this(
        new InvertibleValue(invert),
        FixedValue.ZERO,
        FixedScalar.ZERO,
        FixedScalar.ONE);
  }
  
  public PlotScales(
      AdjustableValue xs, AdjustableValue ys, ViewLayer xa, ViewLayer ya) {
    this.xScale = xs;
    this.yScale = ys;
    this.xAxis = xa;
    this.yAxis = ya;
  }
  
  public void accept(double val) {
    xScale.setValue(val);
    yScale.setValue(val);
    xAxis.setValue(val);
    yAxis.setValue(val);
  }
  
  static AdjustableValue getXScale(PlotScales scales) {
    return scales.xScale;
  }
  
  static AdjustableValue getYScale(PlotScales scales) {
    return scales.yScale;
  }
  
  static ViewLayer getXAxis(PlotScales scales) {
    return scales.xAxis;
  }
  
  static ViewLayer getYAxis(PlotScales scales) {
    return scales.yAxis;
  }
  
  private final AdjustableValue xScale;
  private final AdjustableValue yScale;
  private final ViewLayer xAxis;
  private final ViewLayer yAxis;
}
