/*
 * Orders two objects first by the size of their backbone node set, smaller first, and breaks ties
 * by the integer rank in backboneRank; an object with no set sorts before one that has a set.
 */
package app.layout.chart;

import app.layout2.CoreLayouter;
import app.config.ArraySorter;
import app.graph.IntMap;
import java.util.Comparator;
import java.util.Set;

class BackboneComparator implements Comparator
{
    private final CoreLayouter chainKind;
    private final IntMap backboneBestNode;
    private final IntMap backboneRank;

    BackboneComparator(CoreLayouter chainKind, IntMap backboneBestNode, IntMap backboneRank)
    {
        this.chainKind = chainKind;
        this.backboneBestNode = backboneBestNode;
        this.backboneRank = backboneRank;
    }

    @Override
    public int compare(Object object, Object object2)
    {
        int result;
        int flag = RoutingFlags.FLAG;
        Set set = (Set)this.backboneBestNode.get(object);
        Set set2 = (Set)this.backboneBestNode.get(object2);
        block: {
            if (set == null && set2 == null) {
                result = 0;
                if (flag == 0) break block;
            }
            // a missing backbone set sorts first
            if (set == null || set2 == null) {
                return set == null ? -1 : 1;
            }
            result = ArraySorter.compare(set.size(), set2.size());
            if (flag != 0) return set == null ? -1 : 1;
        }
        if (result != 0) return result;
        // Ties, including two objects without a set, go to backboneRank: sets of sizes 2 and 2
        // with ranks 5 and 3 give a positive result, so the second object sorts first.
        return ArraySorter.compare(this.backboneRank.getInt(object), this.backboneRank.getInt(object2));
    }
}
