package app.graph.route;

import app.geom.Rect;
import app.geom.SweepHandler;
import app.geom.SweepInput;

/**
 * A sweep region paired with a key.
 */
class ComparableLabel implements SweepHandler {

    /**
     * The region supplies bounds and orientation. The key only decides whether two labels count as
     * distinct.
     */
    private final SweepInput region;
    private final Object key;

    /**
     * Creates a label for the given region and key.
     */
    ComparableLabel(SweepInput region, Object key) {
        this.region = region;
        this.key = key;
    }

    /**
     * Returns the bounds of the region.
     */
    public Rect getBounds() {
        return region.getBounds();
    }

    /**
     * Whether both regions are horizontal or both are vertical.
     */
    boolean isSameSide(ComparableLabel other) {
        // Orientation comes from the router's checks on each region, not from the label bounds.
        return (ConnectionRouter.isHorizontal(region) && ConnectionRouter.isHorizontal(other.region)) ||
                (ConnectionRouter.isVertical(region) && ConnectionRouter.isVertical(other.region));
    }

    /**
     * Whether the two labels have different keys.
     */
    boolean hasDifferentKey(ComparableLabel other) {
        // This label's key must not be null. The other key may be null and then counts as
        // different.
        return !key.equals(other.key);
    }
}
