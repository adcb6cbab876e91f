/*
 * Weight source for arcs: each arc gets its span from the layouter's context, and any other key
 * gets 1.
 */
package app.layout3;

import app.config.AbstractFilter;
import app.graph.Arc;

class SpanWeights extends AbstractFilter {
    private final PlanarLayouter layouter;

    SpanWeights(PlanarLayouter layouter) {
        this.layouter = layouter;
    }

    public int getInt(Object key) {
        if (key instanceof Arc) {
            return layouter.context.spanOf((Arc) key);
        }
        return 1;
    }
}
