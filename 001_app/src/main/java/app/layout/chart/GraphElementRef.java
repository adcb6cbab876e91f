package app.layout.chart;

import app.geom.DoubleRect;
import app.geom.Rect;
import app.geom.SweepHandler;

class GraphElementRef implements SweepHandler
{
    private final DoubleRect source;
    private final Rect cachedDomain;

    /**
     * The domain is computed once here, and getBounds returns that same instance on every call.
     */
    GraphElementRef(DoubleRect source)
    {
        this.source = source;
        this.cachedDomain = source.toRect();
    }

    @Override
    public Rect getBounds()
    {
        return cachedDomain;
    }

    public DoubleRect getSource()
    {
        return source;
    }
}
