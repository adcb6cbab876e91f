/*
 * Filter that passes an object only when its stored attribute is the very MARKED value, compared
 * by reference; any other value fails.
 */
package app.overlay;

import app.config.AbstractFilter;
import app.graph.Attributes;

class MarkedEdgePredicate extends AbstractFilter {

    private final Attributes markedInterEdges;
    private final MarkingHost owner;

    MarkedEdgePredicate(MarkingHost owner, Attributes markedInterEdges) {
        this.owner = owner;
        this.markedInterEdges = markedInterEdges;
    }

    public boolean getBool(Object arg) {
        return MarkValues.MARKED == markedInterEdges.get(arg);
    }

}
