/*
 * Defaults to mode 2, but a graph with no attribute under the layouter's key is laid out in mode
 * 0. The previous mode is restored after the run.
 */
package mirira;

import app.layout2.LayoutGraph;
import app.layout2.chart.ChartLayouter;

public class RoutedChartLayouter extends ChartLayouter {
    public RoutedChartLayouter() {
        this.setMode((byte)2);
    }

    public void doLayout(LayoutGraph graph) {
        byte mode = this.getMode();
        if (graph.getAttribute(this.getKey()) == null && this.getMode() == 2) {
            this.setMode((byte)0);
        }

        super.doLayout(graph);
        this.setMode(mode);
    }
}
