/*
 * Keeps values per segment in a hash map; accepts admits only Segment instances, and get returns
 * null for keys that were never put.
 */
package app.layout.chart;

import app.config.AbstractFilter;
import java.util.HashMap;

class NodeRouteMap extends AbstractFilter
{
    private HashMap map = new HashMap();

    public NodeRouteMap()
    {
    }

    public boolean accepts(Object object)
    {
        if (!(object instanceof Segment)) return false;
        return true;
    }

    public Object get(Object object)
    {
        return this.map.get(object);
    }

    public void put(Segment segment, Object object)
    {
        this.map.put(segment, object);
    }
}
