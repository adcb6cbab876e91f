package app.layout3;

import java.util.Comparator;

import app.graph.Arc;
import app.graph.Node;

/**
 * To allow sorting of an edge order list into the circular order for a specific node.
 */
public class CircularOrderComparator implements Comparator {
    int[] ranks;

    Node node;

    public void setRanks(int[] ranks) {
        this.ranks = ranks;
    }

    public void setNode(Node node) {
        this.node = node;
    }

    /**
     * Both neighbors ranked above or both below the node: order by decreasing neighbor rank.
     * Otherwise: order by increasing neighbor rank.
     */
    public int compare(Object oa, Object ob) {
        Arc a = (Arc) oa;
        Arc b = (Arc) ob;

        // ranks is indexed by node index. Set both ranks and node before sorting. Example: node
        // rank 5 with neighbors 7 and 9 puts 9 before 7, while neighbors 3 and 7 put 3 before 7.
        int thisIndex = ranks[node.getIndex()];
        int aIndex = ranks[a.opposite(node).getIndex()];
        int bIndex = ranks[b.opposite(node).getIndex()];

        // if both opposites incoming or both outgoing
        if (aIndex > thisIndex && bIndex > thisIndex || aIndex < thisIndex && bIndex < thisIndex)
        {
            if (aIndex > bIndex) {
                return -1;
            }
            if (aIndex < bIndex) {
                return 1;
            }
            return 0;
        }
        // otherwise one is incoming and one is outgoing
        else {
            // A neighbor ranked equal to the node also lands in this branch.
            if (aIndex > bIndex) {
                return 1;
            }
            if (aIndex < bIndex) {
                return -1;
            }
            return 0;
        }
    }
}
