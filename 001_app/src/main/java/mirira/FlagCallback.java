/*
 * Sets intersect[0] to true whenever any pair is reported and ignores the pair itself; the
 * one-element array is shared with its creator.
 */
package mirira;

import app.geom.PairListener;

class FlagCallback implements PairListener {
    private final boolean[] intersect;
    private final SweepBounds sweepBounds;

    FlagCallback(SweepBounds sweepBounds, boolean[] intersect) {
        this.sweepBounds = sweepBounds;
        this.intersect = intersect;
    }

    public void accept(Object first, Object second) {
        this.intersect[0] = true;
    }
}
