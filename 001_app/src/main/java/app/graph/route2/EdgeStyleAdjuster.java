/*
 * Overrides the inherited configure step: start event points get kind 1, end event points get kind
 * 2, and other points return as configured.
 */
package app.graph.route2;

import app.layout2.EventPoint;
import app.layout2.Phase;

class EdgeStyleAdjuster extends Phase {
    private EdgeStyleAdjuster() {
    }

    protected EventPoint configure(EventPoint ph) {
        ph = super.configure(ph);
        if (ph.isStart()) {
            ph.setKind((byte) 1);
            return ph;
        }
        if (ph.isEnd()) {
            ph.setKind((byte) 2);
            return ph;
        }
        return ph;
    }

}
