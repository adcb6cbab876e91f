/*
 * Compares two objects by their int values in node2GroupIndex, using ArraySorter.compareInts.
 */
package app.layout.group;

import java.util.Comparator;

import app.config.ArraySorter;
import app.graph.IntMap;

class GroupIndexComparator implements Comparator {
    private final IntMap node2GroupIndex;

    private final GroupOrderContext owner;

    GroupIndexComparator(GroupOrderContext owner, IntMap node2GroupIndex) {
        this.owner = owner;
        this.node2GroupIndex = node2GroupIndex;
    }

    public int compare(Object arg0, Object arg1) {
        return ArraySorter.compareInts(node2GroupIndex.getInt(arg0), node2GroupIndex.getInt(arg1));
    }
}
