/*
 * Wraps an Attributes map of original node ids so that every lookup yields a value: the stored id
 * when one exists, otherwise the queried element itself.
 */
package app.layout2;

import app.config.AbstractFilter;
import app.graph.layout.mapping.PathList;
import app.graph.Attributes;

class FallbackIdMap extends AbstractFilter
{
    FallbackIdMap(
        PathList host,
        Attributes origNodeIds)
    {
        this.owner = host;
        this.origNodeIds = origNodeIds;
    }

    /**
     * Required method for the Attributes interface.
     */
    public Object get(Object element)
    {
        Object result = origNodeIds.get(element);
        return result == null 
          ? element
          : result;
    }

    private final PathList owner;
    private final Attributes origNodeIds;
}
