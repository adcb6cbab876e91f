/*
 * Routes edges by running a single ChartLayouter over the routing graph's layout graph, with the
 * given chart placed under CHART_KEY for that one run; applyStyle does nothing.
 */
package mirira;

import app.graph.Attributes;
import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;
import app.layout2.chart.ChartLayouter;

class CoreLayoutRowPlacer implements RowPlacer {
    private final ChartLayouter layouter = new ChartLayouter();

    public void applyStyle(RoutingGraph g) {
    }

    public void routeEdges(RoutingGraph g, Attributes chart) {
        LayoutGraph core = g.getLayoutGraph();
        Attributes prevChart = core.getAttribute(ChartLayouter.CHART_KEY);
        core.setAttribute(ChartLayouter.CHART_KEY, chart);
        this.layouter.doLayout(core);
        // Removing before restoring leaves no chart behind when none was set before the call.
        core.removeAttribute(ChartLayouter.CHART_KEY);
        if (prevChart != null) {
            core.setAttribute(ChartLayouter.CHART_KEY, prevChart);
        }

    }

    public CoreLayouter getLayouter() {
        return this.layouter;
    }
}
