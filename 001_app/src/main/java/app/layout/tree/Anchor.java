/*
 * Holds a start and an end edge list plus a numeric offset, tied to a LevelBandTreeLayout;
 * toString reports only the offset.
 */
package app.layout.tree;

import app.graph.Node;
import app.graph.EdgeList;

class Anchor {
    EdgeList start = null;
    EdgeList end = null;
    double offset = 0.0;
    private final LevelBandTreeLayout owner;

    Anchor(LevelBandTreeLayout r) {
        this(r, new EdgeList(), new EdgeList(), 0.0);
    }

    /**
     * Seeds each list with its own OffsetWidth built from half the node's width and 0, so a node
     * 40 wide puts 20 into both lists.
     */
    Anchor(LevelBandTreeLayout r, Node n) {
        this(r);
        OffsetWidth c = new OffsetWidth(LevelBandTreeLayout.graphOf(r).getNodeWidth(n) / 2, 0);
        start.append(c);
        OffsetWidth d = new OffsetWidth(LevelBandTreeLayout.graphOf(r).getNodeWidth(n) / 2, 0);
        end.append(d);
    }

    Anchor(LevelBandTreeLayout r, EdgeList vc1, EdgeList vc2, double off) {
        owner = r;
        start = vc1;
        end = vc2;
        offset = off;
    }

    @Override
    public String toString() {
        return new StringBuffer().append("offset=").append(offset).toString();
    }
}
