package app.layout.chart;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Node;
import java.util.Comparator;

/**
 * A comparator which orders edges by the distance between the segment stored
 * in infoMap for their node opposite to nodeKey and a reference point. Edges
 * without a stored segment come first.
 *
 */
class SegmentDistanceComparator implements Comparator {

    private Distance reference;

    /**
     * Must be set before compare is used, because each edge's opposite node is found relative to
     * this node.
     */
    private Node nodeKey;

    private Attributes infoMap;

    public SegmentDistanceComparator(Distance reference, Attributes infoMap) {
        this.reference = reference;
        this.infoMap = infoMap;
    }

    public void setReference(Distance reference) {
        this.reference = reference;
    }

    public void setNodeKey(Node nodeKey) {
        this.nodeKey = nodeKey;
    }

    public void setInfoMap(Attributes infoMap) {
        this.infoMap = infoMap;
    }

    /**
     * Compares two edges by the distance of their opposite node's segment
     * from the reference point, measured along x for vertical segments and
     * along y otherwise.
     */
    public int compare(Object o1, Object o2) {
        Arc edge1 = (Arc) o1;
        Arc edge2 = (Arc) o2;

        Segment seg1, seg2;
        seg1 = (Segment) this.infoMap.get(edge1.opposite(nodeKey));
        seg2 = (Segment) this.infoMap.get(edge2.opposite(nodeKey));

        // Edges with no stored segment sort before all others and are equal to each other.
        if (seg1 == null && seg2 == null) {
            return 0;
        }
        if (seg1 == null) {
            return -1;
        }
        if (seg2 == null) {
            return 1;
        }

        double d1;

        // A vertical segment's distance is measured along x and a horizontal one's along y. With
        // reference (10,0), a vertical segment centred at x 7 gives a distance of 3.
        if (seg1.isVertical()) {
            d1 = Math.abs(seg1.centerX() - reference.x);
        } else {
            d1 = Math.abs(seg1.centerY() - reference.y);
        }

        double d2;

        if (seg2.isVertical()) {
            d2 = Math.abs(seg2.centerX() - reference.x);
        } else {
            d2 = Math.abs(seg2.centerY() - reference.y);
        }

        if (d1 < d2) {
            return -1;
        } else if (d1 > d2) {
            return 1;
        } else {
            return 0;
        }
    }
}
