package app.graph.layout.mapping;

import app.config.AbstractFilter;
import app.graph.Attributes;
import app.graph.Node;

/**
 * Maps nodes to ids; the border dummy maps to itself.
 */
class BorderAwareIdMap extends AbstractFilter {

    /** The outer. */
    private final PathList outer;

    /** The border dummy. */
    private final Node borderDummy;

    /** The orig node 2 id DP. */
    private final Attributes origNode2IdDP;

    /**
     * Instantiates a new border aware id map.
     *
     * @param borderDummy the border dummy
     * @param origNode2IdDP the orig node 2 id DP
     */
    BorderAwareIdMap(PathList outer, Node borderDummy, Attributes origNode2IdDP) {
        this.outer = outer;
        this.borderDummy = borderDummy;
        this.origNode2IdDP = origNode2IdDP;
    }

    /**
     * Gets the id of the given key.
     *
     * @param key the key
     * @return the object
     */
    public Object get(Object key) {
        // The border dummy is matched by identity and returned as its own id, even when an id map
        // is present.
        if (key == borderDummy) {
            return borderDummy;
        }
        // Without an id map, every other key serves as its own id.
        if (origNode2IdDP != null) {
            return origNode2IdDP.get(key);
        }
        return key;
    }
}
