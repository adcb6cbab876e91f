/*
 * Orders sweep items by their event point's kind: interior points come first, then start points,
 * then all others; items of the same rank compare as equal.
 */
package layout.orthogonal.nodesplit;

import java.util.Comparator;

import app.layout2.EventPoint;
import app.layout2.SweepItem;

class SplitPriorityComparator implements Comparator {
    private static final int RANK_HIGH = 0;
    private static final int RANK_MID = 1;
    private static final int RANK_LOW = 2;

    public int compare(Object thisObject, Object otherObject) {
        SweepItem item = (SweepItem) thisObject;
        SweepItem nextItem = (SweepItem) otherObject;
        EventPoint ep = item.getEventPoint();
        EventPoint nextPoint = nextItem.getEventPoint();
        int level = rankOf(ep);
        int nextLevel = rankOf(nextPoint);
        if(level < nextLevel) {
            return -1;
        } else if(level > nextLevel) {
            return 1;
        } else return 0;
    }

    /**
     * Start is tested first, so a start point ranks 1 even if it is also interior; comparing an
     * interior point with a start point returns -1.
     */
    private int rankOf(EventPoint thisPoint) {
        if(thisPoint.isStart()) {
            return RANK_MID;
        }
        if(thisPoint.isInterior() || thisPoint.isStart())return RANK_HIGH;
        else return RANK_LOW;
    }
}
