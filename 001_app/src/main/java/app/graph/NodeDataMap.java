/*
 * Stores one value per node in slot `index` of each LinkNode's `data` array, with the MapRegistry
 * held in `graph` supplying the array length used for growth. Setters that find the array too
 * short first grow it to the registry's `nextIndex`, keeping the old entries, and then call
 * themselves again. Getters return null, false, 0 or 0.0 for a short array or an empty slot.
 * Integer values reuse the shared SlotAccessor caches where they fit.
 */
package app.graph;

/**
 * Maps values to {@link Node}s of a Graph.
 *
 */
final class NodeDataMap implements IntMap
{
    /**
     * Access index into data array  
     */
    int index;
    
    /**
     * Decorator name
     */
    String name;

    /**
     * Set only by dispose; MapRegistry.disposeNodeMap reads it through isDisposed and throws
     * IllegalStateException on a second disposal.
     */
    boolean disposed = false;
    /**
     * Owning registry; disposeNodeMap compares it with itself, and its nextIndex is the new array
     * length on every resize.
     */
    MapRegistry graph;
    
    final static Integer[] cachedInts = SlotAccessor.INTEGER_CACHE;
    
    final static Integer[] negativeInts = SlotAccessor.NEGATIVE_INTEGER_CACHE;

    
    
    /**
     * package private constructor
     * 
     * @param index
     * @param name
     * @param config
     */
    NodeDataMap(int index, String name, MapRegistry config)
    {
        this.index = index;
        this.name = name;
        this.graph = config;
    }



    /**
     * Example: the node's array has length 3, `index` is 4 and `nextIndex` is 6, so the array
     * grows to 6 and the recursive call then stores at data[4].
     */
    public void set(Object key, Object data)
    {
        try
        { 
            if(((LinkNode)key).data.length > index)
                ((LinkNode)key).data[index] = data;
            else
            {
                LinkNode key0 = (LinkNode)key;
                graph.resize(key0,key0.data.length,graph.nextIndex);
                set(key,data);
            }
        }
        catch(IndexOutOfBoundsException e)
        {
            LinkNode key0 = (LinkNode)key;
            graph.resize(key0,key0.data.length,graph.nextIndex);
            set(key,data);
        }
    }



    /**
     * A short array is not grown by the length check, so reading a slot that was never set on a
     * node allocates nothing.
     */
    public Object get(Object key)
    {
        try
        { 
            if(((LinkNode)key).data.length > index)
                return ((LinkNode)key).data[index];
            else
                return null;
        }
        catch(IndexOutOfBoundsException e)
        {
            // Unlike getBool, getInt and getDouble, this path grows the array but returns null
            // rather than reading again.
            LinkNode key0 = (LinkNode)key;
            graph.resize(key0,key0.data.length,graph.nextIndex);
            return null;
        }
    }

    
    public void setBool(Object key, boolean data)
    {
        try
        { 
            if(((LinkNode)key).data.length > index)
            ((LinkNode)key).data[index] = (data)?Boolean.TRUE:Boolean.FALSE;
            else
            {
                LinkNode key0 = (LinkNode)key;
                graph.resize(key0,key0.data.length,graph.nextIndex);
                setBool(key,data);
            }
        }
        catch(IndexOutOfBoundsException e)
        {
            LinkNode key0 = (LinkNode)key;
            graph.resize(key0,key0.data.length,graph.nextIndex);
            setBool(key,data);
        }    
    }

    
    /**
     * A stored value other than null must be a Boolean, or the cast throws ClassCastException.
     */
    public boolean getBool(Object key)
    {
        try
        { 
            if(((LinkNode)key).data.length > index)
            {
                Object data = ((LinkNode)key).data[index];
                if(data==null) return false;
                return ((Boolean)data).booleanValue();
            }
            else
                return false;    
        }
        catch(IndexOutOfBoundsException e)
        {
            LinkNode key0 = (LinkNode)key;
            graph.resize(key0,key0.data.length,graph.nextIndex);
            return getBool(key);
        }
    }
    
    
    public void setInt(Object key, int data)
    {
        try
        { 
            if(((LinkNode)key).data.length > index)
            {
                // A negative value looks up the cache at its absolute value, so -1 reads
                // negativeInts[1] and entry 0 is never used here; values at or below
                // -negativeInts.length get a new Integer.
                if(data<0)
                {
                    if(data>-negativeInts.length)
                        ((LinkNode)key).data[index] = negativeInts[-data];
                    else
                        ((LinkNode)key).data[index] = new Integer(data);
                }
                else
                {   
                    // Non-negative values below the cache length reuse cachedInts[data], so equal
                    // small values share one Integer.
                    if(data<cachedInts.length)
                        ((LinkNode)key).data[index] = cachedInts[data];
                    else 
                        ((LinkNode)key).data[index] = new Integer(data);
                }
            }
            else
            {
                LinkNode key0 = (LinkNode)key;
                graph.resize(key0,key0.data.length,graph.nextIndex);
                setInt(key,data);
            }
        }
        catch(IndexOutOfBoundsException e)
        {
            LinkNode key0 = (LinkNode)key;
            graph.resize(key0,key0.data.length,graph.nextIndex);
            setInt(key,data);
        }
    }



    public int getInt(Object key)
    {
        try
        { 
            if(((LinkNode)key).data.length > index)
            {
                Object data = ((LinkNode)key).data[index];
                if(data==null) return 0;
                // Any Number is read through intValue, so 2.7 stored by setDouble comes back as 2.
                return ((Number)data).intValue();
            }
            else
                return 0;
        }
        catch(IndexOutOfBoundsException e)
        {
            LinkNode key0 = (LinkNode)key;
            graph.resize(key0,key0.data.length,graph.nextIndex);
            return getInt(key);
        }
    }



    public void setDouble(Object key, double data)
    {
        try
        { 
            // Each call stores a new Double; there is no cache for doubles.
            if(((LinkNode)key).data.length > index)
                ((LinkNode)key).data[index] = new Double(data);
            else
            {
                LinkNode key0 = (LinkNode)key;
                graph.resize(key0,key0.data.length,graph.nextIndex);
                setDouble(key,data);
            }
        }
        catch(IndexOutOfBoundsException e)
        {
            LinkNode key0 = (LinkNode)key;
            graph.resize(key0,key0.data.length,graph.nextIndex);
            setDouble(key,data);
        }
    }



    public double getDouble(Object key)
    {
        try
        { 
            if(((LinkNode)key).data.length > index)
            {
                Object data = ((LinkNode)key).data[index];
                if(data==null) return 0.0;
                return ((Number)data).doubleValue();
            }
            
            else
                return 0.0;
        }
        catch(IndexOutOfBoundsException e)
        {
            LinkNode key0 = (LinkNode)key;
            graph.resize(key0,key0.data.length,graph.nextIndex);
            return getDouble(key);
        }
    }



    /**
     * Prints the class, the name and the slot index, so two maps with the same name are told apart
     * by their index.
     */
    public String toString()
    {
        return getClass() +" : " + name +" : " + index;
    }



    public boolean isDisposed()
    {
        return disposed;
    }



    /**
     * Only sets the flag; freeing and clearing the slot happens in MapRegistry.disposeNodeMap.
     */
    public void dispose()
    {
        disposed = true;
    }

}
