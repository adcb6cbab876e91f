package app.graph.layout.mapping;

import app.config.AbstractFilter;
import app.graph.Attributes;
import app.graph.Node;

/**
 * Maps nodes to parent ids; nodes without a parent map to the border dummy.
 */
class ParentIdMap extends AbstractFilter {

    /** The outer. */
    private final PathList outer;

    /** The border dummy. */
    private final Node borderDummy;

    /** The orig node 2 parent ID DP. */
    private final Attributes origNode2ParentIdDP;

    /**
     * Instantiates a new parent id map.
     *
     * @param borderDummy the border dummy
     * @param origNode2ParentIdDP the orig node 2 parent ID DP
     */
    ParentIdMap(PathList outer, Node borderDummy, Attributes origNode2ParentIdDP) {
        this.outer = outer;
        this.borderDummy = borderDummy;
        this.origNode2ParentIdDP = origNode2ParentIdDP;
    }

    /**
     * Gets the parent id of the given key.
     *
     * @param key the key
     * @return the object
     */
    public Object get(Object key) {
        // The border dummy itself has no parent id.
        if (key == borderDummy) {
            return null;
        }
        if (origNode2ParentIdDP != null) {
            Object parent = origNode2ParentIdDP.get(key);
            // Nodes without a recorded parent map to the border dummy.
            if (parent == null) {
                parent = borderDummy;
            }
            return parent;
        }
        // Without a parent map, every node other than the dummy maps to the dummy.
        return borderDummy;
    }
}
