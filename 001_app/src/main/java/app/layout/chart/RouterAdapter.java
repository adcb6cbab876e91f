/*
 * Supplies the router context's geometry settings from an Axis: the port model, compactness, gap,
 * span limits and spacings are read from the axis on each call, so later changes to the axis show
 * through. The constructor fixes the minimum gap and the lane capacity.
 */
package app.layout.chart;

import app.geom.Distance;

class RouterAdapter extends RouterContext
{
    private final Axis axis;

    RouterAdapter(Axis axis, double minGap, int maxPerLane)
    {
        this.axis = axis;
        this.setMinGap(minGap);
        this.setMaxPerLane(maxPerLane);
    }

    @Override
    Distance getPortModel()
    {
        return this.axis.getPort().getModel();
    }

    @Override
    boolean isCompact()
    {
        return this.axis.isCompact();
    }

    @Override
    double getGap()
    {
        return this.axis.getGap();
    }

    @Override
    double getMinSpan()
    {
        return this.axis.getMinSpan();
    }

    @Override
    double getMaxSpan()
    {
        return this.axis.getMaxSpan();
    }

    @Override
    double getNodeSpacing()
    {
        return this.axis.getNodeSpacing();
    }

    @Override
    double getEdgeSpacing()
    {
        return this.axis.getEdgeSpacing();
    }
}
