/*
 * Abstract clip shape: it measures overlap with an interval at a layer coordinate and makes sweep
 * events.
 */
package app.layout.chart;

import app.graph.Arc;

abstract class ClipStrategy
{
    int index;

    abstract double overlapLength(Arc edge, double layerCoord, double firstCoord, double lastCoord, CostContext ctx);
    abstract SweepEvent createState(boolean isStart, double maxWidth);
}
