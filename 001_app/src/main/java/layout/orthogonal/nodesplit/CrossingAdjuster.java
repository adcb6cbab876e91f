/*
 * Refines BaseAdjuster's result: open event points get kind 1, closed ones get kind 2, and any
 * other point keeps the kind the superclass gave it.
 */
package layout.orthogonal.nodesplit;

import app.layout.BaseAdjuster;
import app.layout2.EventPoint;

class CrossingAdjuster extends BaseAdjuster {
    private CrossingAdjuster() { }

    protected EventPoint adjustResult(EventPoint type) {
        EventPoint kind = super.adjustResult(type);
        if(kind.isOpen()) {
            kind.setKind((byte) 1);
            if(!NodeSplitLayouter.debug)return kind;
        }
        if(kind.isClosed()) kind.setKind((byte) 2);
        return kind;
    }

    CrossingAdjuster(Marker marker) {
        this();
    }
}
