/*
 * Gives the orthogonal base a fixed set of routing numbers: fourteen doubles with defaults, six of
 * which can be changed through the static setters. Compact and legacy mode are both reported as
 * false, whatever flag reaches the base constructor.
 */
package app.layout.chart;

class RouterSettings extends OrthogonalBase
{
    /**
     * Only outerMargin, innerMargin, channelSpacing, bendPenalty, minSegment and spreadFactor have
     * setters; the others keep these values for the object's lifetime.
     */
    private double outerMargin = 10.0;
    private double innerMargin = 10.0;
    private double channelSpacing = 3.0;
    private double bendPenalty = 5.0;
    private double portOffset = 10.0;
    private double turnPenalty = 10.0;
    private double minSegment = 1.0;
    private double crossingPenalty = 13.0;
    private double searchLimit = 3000.0;
    private double cornerRadius = 13.0;
    private double maxDetour = 20.0;
    private double spreadFactor = 3.0;
    private double thresholdRatio = 4.5;
    private double maxCost = 10000.0;

    /**
     * The legacy argument only reaches the base class; isLegacyMode here still returns false.
     */
    public RouterSettings(boolean legacy)
    {
        super(legacy);
    }

    @Override
    public boolean isCompact()
    {
        return false;
    }

    @Override
    protected double getOuterMargin()
    {
        return this.outerMargin;
    }

    @Override
    protected double getInnerMargin()
    {
        return this.innerMargin;
    }

    @Override
    protected double getChannelSpacing()
    {
        return this.channelSpacing;
    }

    @Override
    protected double getBendPenalty()
    {
        return this.bendPenalty;
    }

    @Override
    protected double getPortOffset()
    {
        return this.portOffset;
    }

    @Override
    protected double getTurnPenalty()
    {
        return this.turnPenalty;
    }

    @Override
    protected double getMinSegment()
    {
        return this.minSegment;
    }

    /**
     * Follows getMinSegment, so setMinSegment changes the default as well.
     */
    @Override
    protected double getDefaultMinSegment()
    {
        return this.getMinSegment();
    }

    @Override
    protected double getCrossingPenalty()
    {
        return this.crossingPenalty;
    }

    @Override
    protected double getSearchLimit()
    {
        return this.searchLimit;
    }

    @Override
    protected double getCornerRadius()
    {
        return this.cornerRadius;
    }

    @Override
    protected double getMaxDetour()
    {
        return this.maxDetour;
    }

    @Override
    protected double getSpreadFactor()
    {
        return this.spreadFactor;
    }

    @Override
    protected double getThresholdRatio()
    {
        return this.thresholdRatio;
    }

    @Override
    protected double getMaxCost()
    {
        return this.maxCost;
    }

    @Override
    protected boolean isLegacyMode()
    {
        return false;
    }

    /**
     * Each static setter writes one field of the given settings and returns the value it stored,
     * so the call can sit inside an expression; no range check is made, so a negative spacing or
     * penalty is stored as is.
     */
    static double setSpreadFactor(RouterSettings routerSettings, double value)
    {
        routerSettings.spreadFactor = value;
        return value;
    }

    static double setMinSegment(RouterSettings routerSettings, double value)
    {
        routerSettings.minSegment = value;
        return value;
    }

    static double setBendPenalty(RouterSettings routerSettings, double value)
    {
        routerSettings.bendPenalty = value;
        return value;
    }

    static double setOuterMargin(RouterSettings routerSettings, double value)
    {
        routerSettings.outerMargin = value;
        return value;
    }

    static double setInnerMargin(RouterSettings routerSettings, double value)
    {
        routerSettings.innerMargin = value;
        return value;
    }

    static double setChannelSpacing(RouterSettings routerSettings, double value)
    {
        routerSettings.channelSpacing = value;
        return value;
    }
}
