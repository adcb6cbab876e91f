/*
 * Map keyed by Class that accepts a non-null value only when it is an instance of its key class,
 * giving per-class storage and lookup.
 */
package graphml.io;

import java.util.HashMap;
import java.util.Map;

public final class TypedValueMap implements ValueScope
{
    /**
     * Field map
     */
    private final Map map;

    /**
     * Constructor TypedValueMap
     */
    public TypedValueMap()
    {
        this(new HashMap());
    }

    /**
     * Constructor TypedValueMap
     */
    public TypedValueMap(Map map)
    {
        if (map == null)
        {
            throw new IllegalArgumentException("map must not be null");
        }
        // The map is used as given, not copied, so changes through the caller's reference show up
        // here and the other way round.
        this.map = map;
    }

    /**
     * @see ValueScope#putValue(java.lang.Class, java.lang.Object)
     */
    public void putValue(Class clazz, Object value)
    {
        final boolean isEnabled = GraphmlSupport.FLAG;
        if (value == null)
        {
            map.put(clazz, value);

            if (!isEnabled)
            {
                return;
            }
        }

        // Example: putValue(Number.class, an Integer 3) stores it because an Integer is a Number;
        // putValue(String.class, an Integer 3) reaches the exception below.
        if (clazz.isInstance(value))
        {
            map.put(clazz, value);

            if (!isEnabled)
            {
                return;
            }
        }

        throw new IllegalArgumentException("Value not of type!");
    }

    /**
     * @see ValueScope#getValue(java.lang.Class)
     */
    public Object getValue(Class clazz)
    {
        return map.get(clazz);
    }

    /**
     * Tells a stored null apart from a missing key, which getValue cannot, since it returns null
     * for both.
     */
    public boolean containsKey(Class clazz)
    {
        return this.map.containsKey(clazz);
    }

    /**
     * @see ValueScope#removeValue(java.lang.Class)
     */
    public void removeValue(Class clazz)
    {
        map.remove(clazz);
    }

}
