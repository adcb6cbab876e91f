package app.layout2.chart;

/**
 * The settings a {@link ChartLayouter} routes with: the mode picks the edges it routes (as the
 * router's scopes: 2 the edges marked under the key, 4 the edges at nodes marked under it, any
 * other mode all edges), the key names the marks; the ratio is kept for the layouter's callers.
 */
public class ChartOptions {
  private byte mode;
  private double ratio;
  private Object key;

  public void setMode(byte mode) {
    this.mode = mode;
  }

  byte getMode() {
    return mode;
  }

  public void setRatio(double ratio) {
    this.ratio = ratio;
  }

  public void setKey(Object key) {
    this.key = key;
  }

  Object getKey() {
    return key;
  }
}
