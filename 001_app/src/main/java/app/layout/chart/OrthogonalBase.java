package app.layout.chart;

import java.util.ArrayList;

/**
 * Base of the values an orthogonal routing step reads for one element: the routing settings of an
 * edge (RouterSettings, LayoutOptions) or the geometry of a node box (NodeGeometry), each answering
 * the same fifteen values and whether it is compact. The flag given at construction is the legacy
 * mode unless a subclass answers otherwise.
 */
public abstract class OrthogonalBase {

    private final boolean legacyMode;
    private boolean fixed;
    private ArrayList list;

    protected OrthogonalBase(boolean legacyMode) {
        this.legacyMode = legacyMode;
    }

    protected boolean isLegacyMode() {
        return legacyMode;
    }

    /** Marks the element as fixed: a routing step leaves it where it is. */
    protected void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    /** The list of items (e.g. the segments) kept with the element. */
    protected void setList(ArrayList list) {
        this.list = list;
    }

    public abstract boolean isCompact();

    protected abstract double getOuterMargin();

    protected abstract double getInnerMargin();

    protected abstract double getChannelSpacing();

    protected abstract double getBendPenalty();

    protected abstract double getPortOffset();

    protected abstract double getTurnPenalty();

    protected abstract double getMinSegment();

    protected abstract double getDefaultMinSegment();

    protected abstract double getCrossingPenalty();

    protected abstract double getSearchLimit();

    protected abstract double getCornerRadius();

    protected abstract double getMaxDetour();

    protected abstract double getSpreadFactor();

    protected abstract double getThresholdRatio();

    protected abstract double getMaxCost();
}
