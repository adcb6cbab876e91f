package app.layout.graph;

import java.util.HashSet;

import app.config.AbstractFilter;
import app.graph.Attributes;

/**
 * Maps nodes to their parent node ids, returning null for parents in the set
 * of groups to hide.
 *
 */
class HiddenParentMap extends AbstractFilter {

    HiddenParentMap(Attributes parentIdDP, HashSet groupsToHideIdSet) {
        this.parentNodeIdDP = parentIdDP;
        this.groupsToHideIdSet = groupsToHideIdSet;
    }

    /*============================================================
     * DATA MEMBERS
     *============================================================*/

    private final Attributes parentNodeIdDP;
    private final HashSet groupsToHideIdSet;

    /*============================================================
     * INTERFACE .... AbstractFilter
     *============================================================*/

    public Object get(Object key) {
        Object parent = parentNodeIdDP.get(key);
        // A hidden parent is reported as null, which makes the node look as if it had no parent. A
        // null parent is checked against the set too, so it yields null whether or not the set
        // contains null.
        if (groupsToHideIdSet.contains(parent)) {
            return null;
        } else {
            return parent;
        }
    }
}
