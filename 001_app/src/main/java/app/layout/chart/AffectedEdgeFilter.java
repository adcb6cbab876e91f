/*
 * Answers boolean queries for edges: everything passes when no original affected-edge provider was
 * given, otherwise the answer comes from that provider's getBool. The owner layouter is only
 * stored.
 */
package app.layout.chart;

import app.layout2.CoreLayouter;
import app.config.AbstractFilter;
import app.graph.Attributes;

class AffectedEdgeFilter extends AbstractFilter
{
    private final CoreLayouter owner;
    private final Attributes originalAffectedEdgesDp;

    AffectedEdgeFilter(CoreLayouter owner, Attributes originalAffectedEdgesDp)
    {
        this.owner = owner;
        this.originalAffectedEdgesDp = originalAffectedEdgesDp;
    }

    @Override
    public boolean getBool(Object object)
    {
        return this.originalAffectedEdgesDp == null || this.originalAffectedEdgesDp.getBool(object);
    }
}
