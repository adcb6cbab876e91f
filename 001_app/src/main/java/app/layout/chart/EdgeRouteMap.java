/*
 * Holds values per sweep input in a hash map; accepts reports whether an object is a SweepInput,
 * while get looks up any key and returns null for one never put.
 */
package app.layout.chart;

import app.config.AbstractFilter;
import app.geom.SweepInput;
import java.util.HashMap;

class EdgeRouteMap extends AbstractFilter
{
    private HashMap map = new HashMap();

    public EdgeRouteMap()
    {
    }

    public boolean accepts(Object object)
    {
        if (!(object instanceof SweepInput)) return false;
        return true;
    }

    public Object get(Object object)
    {
        return this.map.get(object);
    }

    public void put(SweepInput edgeInput, Object object)
    {
        this.map.put(edgeInput, object);
    }
}
