/*
 * Accepts an arc when the owner's matcher matches it against the original selection attributes and
 * its descriptor is absent or not marked.
 */
package app.layout.chart;

import app.config.AbstractFilter;
import app.graph.Arc;
import app.graph.Attributes;

class UnselectedFilter extends AbstractFilter {

    private final SelectionState owner;
    private final Attributes originalSelectionDp;
    private final Attributes originalDescriptorDp;

    UnselectedFilter(final SelectionState owner, final Attributes originalSelectionDp, final Attributes originalDescriptorDp) {
        this.owner = owner;
        this.originalSelectionDp = originalSelectionDp;
        this.originalDescriptorDp = originalDescriptorDp;
    }

    public boolean getBool(final Object e) {
        final Arc arc = (Arc) e;
        // A missing descriptor counts as unmarked, so such arcs pass whenever the matcher matches.
        return SelectionState.getMatcher(owner).matches(arc, originalSelectionDp) &&
                (originalDescriptorDp.get(arc) == null || ! ((ListUtil) originalDescriptorDp.get(arc)).isMarked()); 
    }

}
