/*
 * A straight segment from (x_1, y_1) to (x_2, y_2) used as a clip shape. Its sweep event spans the
 * segment's y range, and overlapLength scores how the segment meets the y interval [firstCoord,
 * lastCoord] at x = layerCoord.
 */
package app.layout.chart;

import app.graph.Arc;

class LinearEdgeObject extends ClipStrategy
{
    private final double x_1, y_1, x_2, y_2;

    LinearEdgeObject(double x1, double y1, double x2, double y2)
    {
        this.x_1 = x1;
        this.y_1 = y1;
        this.x_2 = x2;
        this.y_2 = y2;
    }

    @Override
    public String toString()
    {
        return "EdgeObject{}";
    }

    @Override
    SweepEvent createState(boolean isStart, double maxWidth)
    {
        return new SweepEvent(isStart, maxWidth, Math.min(y_1, y_2), Math.max(y_1, y_2),
            this);
    }

    @Override
    double overlapLength(Arc edge, double layerCoord, double firstCoord, double lastCoord, CostContext ctx)
    {
        // An interval lying entirely below both y values, or entirely above them, scores 0.
        if (lastCoord < y_1 && lastCoord < y_2)
            return 0.0;

        if (firstCoord > y_1 && firstCoord > y_2)
            return 0.0;

        double segment_length = ctx.getMinSegment();

        // A sloped segment is evaluated at layerCoord: from (0, 0) to (10, 10) at 4 it gives y =
        // 4, inside [3, 5], so the score is the minimum segment.
        if (x_2 != x_1)
        {
            double a = (y_2 - y_1) / (x_2 - x_1);
            double y = y_1 + a * (layerCoord - x_1);

            return y <= lastCoord && y >= firstCoord ? segment_length : 0;
        }

        // A vertical segment scores the bend penalty when its y span overlaps the interval, in
        // either point order.
        double bend_penalty = ctx.getBendPenalty();

        if (y_2 > y_1)
            return firstCoord <= y_2 && lastCoord >= y_1 ? bend_penalty : 0.0;

        return firstCoord <= y_1 && lastCoord >= y_2 ? bend_penalty : 0.0;
    }
}
