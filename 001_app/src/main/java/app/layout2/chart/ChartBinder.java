package app.layout2.chart;

import app.graph.route.AbstractLabeling;
import app.layout2.SimpleLabelLayout;

/**
 * The stage a {@link ChartLayouter} runs its router through: edge ends with an active port
 * constraint stay where they were (the port-constraint stage); the key it is given is handed to
 * the router, which routes the edges marked under it.
 */
public class ChartBinder extends SimpleLabelLayout {
  public void setKey(Object key) {
    if (getCoreLayouter() instanceof AbstractLabeling)
      ((AbstractLabeling) getCoreLayouter()).registerKey(key);
  }
}
