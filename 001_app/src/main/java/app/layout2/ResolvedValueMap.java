/*
 * Passes lookups to a delegate Attributes map and hands any Bounds value to the host's resolve,
 * returning what it gives; other values, including null, come back unchanged.
 */
package app.layout2;

import app.config.AbstractFilter;
import app.graph.Attributes;
import app.geom.Bounds;

class ResolvedValueMap extends AbstractFilter
{
    ResolvedValueMap(
        RotationHost host,
        Attributes delegate)
    {
        this.host = host;
        this.delegate = delegate;
    }

    /**
     * Required method for the Attributes interface.
     * @param element the key in the association
     */
    public Object get(Object element)
    {
        Object result = delegate.get(element);
        if (result instanceof Bounds)
        {
            result =
                host.resolve(
                    (Bounds)result);
        }
        return result;
    }

    private final RotationHost host;

    Attributes delegate;
}
