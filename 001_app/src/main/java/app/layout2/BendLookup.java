/*
 * Answers target port constraint lookups while EdgeToBendConverter has split edges into bend
 * chains. Keys that are not segments go straight to the saved provider. A segment gets its
 * original edge's value only when checkTargetFree holds, and null otherwise.
 */
package app.layout2;

import app.config.AbstractFilter;
import app.graph.Arc;

class BendLookup extends AbstractFilter
{
    private final EdgeToBendConverter owner;

    BendLookup(EdgeToBendConverter owner)
    {
        this.owner = owner;
    }

    public Object get(Object key)
    {
        // A null result means the key is not a segment created by the converter.
        Object original = EdgeToBendConverter.getOriginalEdges(owner).get(key);
        if(original == null)
            return EdgeToBendConverter.getSavedEdgeProvider(owner).get(key);
        else
        if(EdgeToBendConverter.checkTargetFree(owner, (Arc)key, EdgeToBendConverter.getOriginalEdges(owner)))
            return EdgeToBendConverter.getSavedEdgeProvider(owner).get(original);
        else
            return null;
    }
}
