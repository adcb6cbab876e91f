package app.layout.graph;

import app.config.AbstractFilter;
import app.graph.Attributes;
import app.graph.IntMap;

/**
 * Looks up the parent node of a node, preferring the parent assigned from
 * sub-level graphs and falling back to the outside parent assignment.
 *
 */
class ParentNodeLookup extends AbstractFilter {


    /*============================================================
     * CONSTRUCTORS
     *============================================================*/

    /**
     * Defines a lookup for parent node id for a graph.
     *
     * @param parentMap map of all node ids set for each member.
     * @param nodeId2ParentNodeDP parent assignment from outside the subgraph.
     */
    ParentNodeLookup(IntMap parentMap, Attributes nodeId2ParentNodeDP) {

        this.node2ParentNode = parentMap;
        this.parentNodeIdDP = nodeId2ParentNodeDP;
    }

    /*============================================================
     * PRIVATE DATA MEMBERS
     *============================================================*/

    private final IntMap node2ParentNode; //parents assigned from sublevel grphs
    private final Attributes parentNodeIdDP; //outside parent assignments.

    /*============================================================
     * INTERFACE .... AbstractFilter
     *============================================================*/

    /**
     * Returns the parent from the sub-level assignment if there is one,
     * otherwise the outside assignment.
     */
    public Object get(Object key) {

        // A null result from the sub-level map cannot be told apart from a missing entry, so
        // either one falls through to the outside assignment.
        Object parent = node2ParentNode.get(key);
        if (parent != null) {
            return parent;
        } else {
            // This may still return null when neither source has a parent for the key.
            return parentNodeIdDP.get(key);
        }
    }

}
