package app.layout.chart;

/**
 * The descriptor of a graph element for a chart: the key (id) it is filed under; a selection of
 * ids picks the elements whose descriptors carry one of them.
 */
public class ChartDescriptor {
  private final Object key;

  public ChartDescriptor(Object key) {
    this.key = key;
  }

  public Object getKey() {
    return key;
  }
}
