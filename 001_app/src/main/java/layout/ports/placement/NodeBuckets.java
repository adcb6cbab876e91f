package layout.ports.placement;

import app.graph.EdgeList;
import app.layout2.EventPoint;
import app.layout2.SweepItem;
import java.util.Iterator;

/**
 * The label items of one edge end ({@link NodeLayout}) sorted into three buckets by where their
 * {@link EventPoint} lets them lie: the first bucket holds the items that may lie on the edge
 * itself ({@link EventPoint#isCentered()}), the second those kept off the edge's left side, the
 * third those kept off its right side. An item that may lie on either side goes to the third
 * bucket when the chain is turned up, else to the second; rebuilding the chain the other way round
 * thus moves these items over to the other side. The layouts ({@link AlignedLayout},
 * {@link CenteredLayout}) place the first bucket along the edge and the other two beside it.
 */
class NodeBuckets {
    private final boolean up;
    private final EdgeList first = new EdgeList();
    private final EdgeList second = new EdgeList();
    private final EdgeList third = new EdgeList();
    /** All items in the order they were added. */
    private EdgeList items = new EdgeList();

    /**
     * An empty chain for the labels of the given edge end.
     */
    NodeBuckets(NodeLayout owner, boolean up) {
        this.up = up;
    }

    static boolean isUp(NodeBuckets buckets) {
        return buckets.up;
    }

    /**
     * Empties the chain and hands over its items in the order they were added.
     */
    static EdgeList takeContents(NodeBuckets buckets) {
        EdgeList contents = buckets.items;
        buckets.items = new EdgeList();
        buckets.first.clear();
        buckets.second.clear();
        buckets.third.clear();
        return contents;
    }

    void add2(SweepItem item) {
        items.add(item);
        EventPoint p = item.getEventPoint();
        if (p.isCentered())
            first.add(item);
        else if (!p.isFinal())
            second.add(item);
        else if (!p.isClosed() || up)
            third.add(item);
        else
            second.add(item);
    }

    EdgeList firstBucket() {
        return first;
    }

    EdgeList secondBucket() {
        return second;
    }

    EdgeList thirdBucket() {
        return third;
    }

    int size() {
        return items.size();
    }

    Iterator iterator() {
        return items.iterator();
    }
}
