package app.layout.chart;

/**
 * The costs a route pays where it meets an object of the sweep (ClipStrategy): the cost of running
 * over a node, the length charged where a sloped segment crosses the range and the penalty of a
 * bend found in it.
 */
interface CostContext {
    double cost();

    double getMinSegment();

    double getBendPenalty();
}
