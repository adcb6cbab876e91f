/*
 * Ranks nodes by type group and compares them by rank, passing ties on to the next chained
 * comparator. The constructor walks every graph node and buckets it by its value in the types map,
 * and nodes without a type share one sentinel bucket. It then sorts the bucket keys with
 * TypeSizeComparator and gives each bucket's nodes the bucket's 1-based position as their rank.
 */
package app.layout.group;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.ArraySorter;
import app.config.IntMaps;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;

class NodeTypeComparator extends DistanceComparatorBase {
    /**
     * This key stands in for a null type, so nodes without a type form one group of their own.
     */
    private static final Object NULL_TYPE = "NodeTypeComparator.NullType";
    /**
     * Node-to-rank map. It is null when no types map was given, and then every pair ties at this
     * step.
     */
    private final Attributes typeRanks;

    NodeTypeComparator(LayoutGraph graph, Attributes types) {
        this.typeRanks = assignTypeRanks(graph, types);
    }

    static Attributes assignTypeRanks(LayoutGraph graph, Attributes types) {
        int stop = LinearLayouter.stopFlag;
        if (types == null) {
            return null;
        } else {
            // order holds the type keys in first-seen order until they are sorted. groups maps
            // each key to the Bundle of nodes that carry it.
            ArrayList order = new ArrayList();
            HashMap groups = new HashMap();
            NodeIterator cursor = graph.nodes();

            while(true) {
                if (cursor.ok()) {
                    Node node = cursor.node();
                    Object type = types.get(node);
                    if (stop != 0) {
                        break;
                    }

                    Object key = type != null ? type : NULL_TYPE;
                    Bundle group = (Bundle)groups.get(key);
                    if (group != null) {
                        group.add(node);
                    } else {
                        order.add(key);
                        groups.put(key, new Bundle(node));
                    }

                    cursor.next();
                    if (stop == 0) {
                        continue;
                    }
                }

                // TypeSizeComparator receives the groups map, so the key order can depend on each
                // group's members and not only on the key.
                sortTypes(order, groups);
                break;
            }

            IntMap ranks = IntMaps.newMap();
            // Example: sorted keys [B, A], with B holding two nodes and A one, give both B nodes
            // rank 1 and the A node rank 2.
            int rank = 1;

            for (Object key : order) {
                NodeIterator members = ((Bundle)groups.get(key)).newCursor();

                while (members.ok()) {
                    ranks.setInt(members.node(), rank);
                    members.next();
                    if (stop != 0) {
                        break;
                    }
                }

                ++rank;
                if (stop != 0) {
                    return ranks;
                }
            }

            return ranks;
        }
    }

    private static void sortTypes(List order, Map groups) {
        Collections.sort(order, new TypeSizeComparator(groups));
    }

    public int compare(Object first, Object second) {
        int result;
        if (this.typeRanks == null) {
            result = 0;
        } else {
            int firstRank = this.typeRanks.getInt(first);
            int secondRank = this.typeRanks.getInt(second);
            result = ArraySorter.compare(firstRank, secondRank);
        }

        // Ties, including the case with no ranks, are handed to the next comparator when one is
        // chained.
        if (result == 0 && this.getNext() != null) {
            result = this.getNext().compare(first, second);
        }

        return result;
    }
}
