/*
 * Accepts an arc when its source and target map to different component ids, or when either end is
 * in the hidden-group set.
 */
package app.layout.graph;

import java.util.HashSet;

import app.config.AbstractFilter;
import app.graph.Arc;
import app.graph.IntMap;

/**
 * Accepts edges whose ends lie in different components or that touch a
 * hidden group node.
 */
class CrossComponentEdgeFilter extends AbstractFilter {

    CrossComponentEdgeFilter(GroupLayout owner, IntMap componentDp, HashSet groupsToHideIdSet) {
        this.owner = owner;
        this.node2ComponentId = componentDp;
        hiddenGroupNodeSet = groupsToHideIdSet;
    }

    public boolean getBool(Object object) {
        Arc arc = (Arc) object;
        // For example, ends in components 3 and 3 with neither end hidden give false, while
        // components 3 and 5 give true without checking the set.
        return (!node2ComponentId.get(arc.getSource()).equals(node2ComponentId.get(arc.getTarget()))
                || hiddenGroupNodeSet.contains(arc.getSource())
                || hiddenGroupNodeSet.contains(arc.getTarget()));

    }


    /*============================================================
     * PRIVATE DATA MEMBERS
     *============================================================*/

    private final GroupLayout owner;
    private final IntMap node2ComponentId;
    private final HashSet hiddenGroupNodeSet;
}
