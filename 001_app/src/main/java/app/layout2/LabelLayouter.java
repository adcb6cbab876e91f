/*
 * Runs a RoutingFlags layout in mode 2 with the target attributes registered under the label data
 * key for its duration. Afterwards it removes them and restores whatever attributes the graph held
 * under that key before.
 */
package app.layout2;

import app.graph.Attributes;
import app.layout.chart.RoutingFlags;

public class LabelLayouter implements EdgeLabelPlacer {

  RoutingFlags registry;

  public LabelLayouter() {
    this.registry = new RoutingFlags();
    registry.setSpacing(0);
  }

  public Object getLabelData() {
    return this.registry.getKey();
  }

  public void setLabelData(Object labelData) {
    this.registry.setKey(labelData);
  }

  public void placeLabels(LayoutGraph layout, Attributes from,
                              Attributes to) {
    final Object data  = getLabelData();

    Attributes old = layout.getAttributes(data);
    // The target attributes replace any existing ones only while the layout runs.
    layout.setAttributes(data, to);

    // The key is set again on the registry so that the layout reads the attributes just installed.
    registry.setKey(data);
    registry.setMode((byte) 2);
    registry.doLayout(layout);
    layout.removeAttributes(data);
    // restore the attributes that were set before the layout
    if (old != null) {
      layout.setAttributes(data, old);
    }
  }

  public RoutingFlags getRegistry() {
    return registry;
  }

  public void setRegistry(RoutingFlags registry) {
    this.registry = registry;
  }

}
