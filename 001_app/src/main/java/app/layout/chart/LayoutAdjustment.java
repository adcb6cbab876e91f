package app.layout.chart;

/**
 * Graph data keys of the chart's graph copy ({@link GraphCopier}): under them a graph holds the
 * accessors that take the mapped value of a copied edge's replaced source end and target end.
 */
class LayoutAdjustment {
    static final Object PAPER_SIZE = "app.layout.chart.LayoutAdjustment.PAPER_SIZE";
    static final Object GRAPH_MARGIN = "app.layout.chart.LayoutAdjustment.GRAPH_MARGIN";
}
