/*
 * Orders nodes by the bounds stored in a ShuffleLayouter, looked up by node index. Nodes on
 * opposite sides whose x-ranges overlap are ordered by their vertical relation; all other pairs
 * are ordered by vertical center, with ties broken by putting the higher node index first.
 */
package app.layout.organic;

import java.awt.Rectangle;
import java.util.Comparator;

import app.config.ArraySorter;
import app.config.Tagged;
import app.graph.Node;

/**
 * Sorts nodes by their positions.
 */

final class NodeOrderComparator implements Comparator, Tagged
{
    private final ShuffleLayouter guide;
    
    NodeOrderComparator(ShuffleLayouter guide) {
        this.guide = guide;
    }
    
    public int compare(Object obj, Object obj1) {
        Node n1 = (Node) obj;
        Rectangle r1 = ShuffleLayouter.getBounds(guide)[n1.getIndex()];
        Node n2 = (Node) obj1;
        Rectangle r2 = ShuffleLayouter.getBounds(guide)[n2.getIndex()];
        boolean flag = ShuffleLayouter.isLeft(guide, n1);
        // For nodes on opposite sides with touching or overlapping x-ranges, a left node sorts
        // after the other only when the other lies entirely above it. A right node sorts after the
        // other when its bottom reaches the other's top.
        if (flag != ShuffleLayouter.isLeft(guide, n2) && r1.x <= r2.x + r2.width && r1.x + r1.width >= r2.x) {
            if (flag) {
                return r2.y + r2.height < r1.y ? 1 : -1;
            }
            return r1.y + r1.height >= r2.y ? 1 : -1;
        }
        double d = r1.y + 0.5D * (double) r1.height;
        double d1 = r2.y + 0.5D * (double) r2.height;
        int j = ArraySorter.compare(d, d1);
        if (j != 0) {
            return j;
        } else {
            // The arguments are swapped, so equal centers put the higher index first; for example,
            // indexes 5 and 2 order 5 before 2.
            return ArraySorter.compare(((Node) obj1).getIndex(), ((Node) obj).getIndex());
        }
    }
}
