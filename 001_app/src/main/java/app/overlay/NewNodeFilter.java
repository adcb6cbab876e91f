/*
 * Boolean filter over arcs that rejects any arc whose source or target is in a supplied set of new
 * nodes.
 */
package app.overlay;

import app.config.AbstractFilter;
import app.graph.Arc;
import java.util.HashSet;

class NewNodeFilter extends AbstractFilter {

    private final HashSet newNodes;
    private final GraphPanel panel;

    NewNodeFilter(GraphPanel panel, HashSet newNodes) {
        this.panel = panel;
        this.newNodes = newNodes;
    }

    /**
     * The item must be an Arc, or the cast throws. The set is held by reference, so later
     * additions to it change the results.
     */
    public boolean getBool(Object item) {
        Arc arc = (Arc) item;
        return !this.newNodes.contains(arc.getSource()) &&
                !this.newNodes.contains(arc.getTarget());
    }


}
