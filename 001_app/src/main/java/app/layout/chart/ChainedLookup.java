/*
 * Looks a key up in the first provider and falls back to the second only when the first yields
 * null, so a null stored in the first counts as a missing entry.
 */
package app.layout.chart;

import app.config.AbstractFilter;
import app.graph.Attributes;

class ChainedLookup extends AbstractFilter
{
    private final Attributes firstDP;
    private final Attributes secondDP;

    ChainedLookup(Attributes firstDP, Attributes secondDP)
    {
        this.firstDP = firstDP;
        this.secondDP = secondDP;
    }

    @Override
    public Object get(Object object)
    {
        Object value = this.firstDP.get(object);
        if (value != null) return value;
        return this.secondDP.get(object);
    }
}
