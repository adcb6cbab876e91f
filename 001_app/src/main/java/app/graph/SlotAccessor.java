/*
 * Stores one named value for each object in slot index of that object's LinkNode data array. Every
 * accessor casts obj to LinkNode, so other objects throw ClassCastException. When the array is too
 * short, setters ask owner to resize it up to owner.nextIndex and then retry. Getters return null,
 * false or 0 for a missing or null slot. Small ints are stored as shared boxed values from the two
 * caches.
 */
package app.graph;

final class SlotAccessor implements CapacityMap {
    /**
     * Position of this map's value inside each LinkNode's data array.
     */
    int index;
    String name;
    boolean dirty = false;
    MapRegistry owner;
    // shared boxed values for small non-negative and non-positive integers
    static final Integer[] INTEGER_CACHE = new Integer[127];
    static final Integer[] NEGATIVE_INTEGER_CACHE = new Integer[127];
    static {
        // Puts i in INTEGER_CACHE[i] and -i in NEGATIVE_INTEGER_CACHE[i] for i from 0 to 126, so
        // both arrays hold zero at index 0.
        for (int i = INTEGER_CACHE.length - 1; i >= 0; --i)
        {
            INTEGER_CACHE[i] = new Integer(i);
        }
        for (int i = NEGATIVE_INTEGER_CACHE.length - 1; i >= 0; --i)
        {
            NEGATIVE_INTEGER_CACHE[i] = new Integer(-i);
        }
    }

    SlotAccessor(int index,String name,MapRegistry owner) {
        this.index = index;
        this.name = name;
        this.owner = owner;
    }    

    /**
     * Stores directly when data already has room at index. Otherwise it grows the array through
     * owner.resize and calls itself again, which ends only once resize leaves the array longer
     * than index.
     */
    public void set(final Object obj,final Object value)
    {
        try  
        {
            if (((LinkNode)obj).data.length > index)
                ((LinkNode)obj).data[index] = value;
            else
            {
                // grow the node's storage and retry
                owner.resize(((LinkNode)obj),((LinkNode)obj).data.length,owner.nextIndex);
                set(obj,value);
            }
        }
        catch (java.lang.IndexOutOfBoundsException e)
        {
            owner.resize(((LinkNode)obj),((LinkNode)obj).data.length,owner.nextIndex);
            set(obj,value);
        }
    }

    /**
     * Never grows the array on the normal path: an index past the end gives null. The catch path
     * resizes but still returns null instead of reading again.
     */
    public Object get(final Object obj)
    {
        try
        {
            if (((LinkNode)obj).data.length > index)
                return ((LinkNode)obj).data[index]; 
        }
        catch (java.lang.IndexOutOfBoundsException e)
        {
            owner.resize(((LinkNode)obj),((LinkNode)obj).data.length,owner.nextIndex);
        }
        return null;
    }

    public void set(final Object obj, final boolean value)
    {
        try
        {

            if (((LinkNode)obj).data.length > index)
                ((LinkNode)obj).data[index] = value ? Boolean.TRUE : Boolean.FALSE;
            else
            {
                owner.resize(((LinkNode)obj),((LinkNode)obj).data.length,owner.nextIndex);
                set(obj,value);
            }
        }
        catch( java.lang.IndexOutOfBoundsException e)
        {
            owner.resize(((LinkNode)obj),((LinkNode)obj).data.length,owner.nextIndex);
            set(obj,value);
        }
    }

    /**
     * A missing or null slot reads as false. Any other non-Boolean value at index makes the cast
     * throw ClassCastException.
     */
    public boolean getBool(final Object obj)
    {
        try
        {
            if (((LinkNode)obj).data.length > index)
            {
                final Object result = ((LinkNode)obj).data[index];
                if (result == null) return false;

                return ((Boolean)result).booleanValue(); 
            }
        }
        catch (java.lang.IndexOutOfBoundsException e)
        {
            owner.resize(((LinkNode)obj),((LinkNode)obj).data.length,owner.nextIndex);
            return getBool(obj);
        }
        return false;
    }

    /**
     * Values from 0 to 126 reuse INTEGER_CACHE, and values from -1 to -126 reuse
     * NEGATIVE_INTEGER_CACHE at -value. For example, -5 passes -5 > -127 and stores
     * NEGATIVE_INTEGER_CACHE[5], which holds -5. Values such as 127 or -127 get a new Integer, and
     * Integer.MIN_VALUE fails the range test before any negation.
     */
    public void set(final Object obj,final int value)
    {
        try
        {
            if (((LinkNode)obj).data.length > index)
            {
                if (value >= 0)
                {
                    if (value < INTEGER_CACHE.length)
                        ((LinkNode)obj).data[index] = INTEGER_CACHE[value];  
                    else
                        ((LinkNode)obj).data[index] = new Integer(value);  
                }
                else
                    if (value > -NEGATIVE_INTEGER_CACHE.length)
                        ((LinkNode)obj).data[index] = NEGATIVE_INTEGER_CACHE[-value];  
                    else
                        ((LinkNode)obj).data[index] = new Integer(value);  
            }
            else
            {
                owner.resize(((LinkNode)obj),((LinkNode)obj).data.length,owner.nextIndex);
                set(obj,value);
            }
        }
        catch (java.lang.IndexOutOfBoundsException e)
        {
            owner.resize(((LinkNode)obj),((LinkNode)obj).data.length,owner.nextIndex);
            set(obj,value);
        }
    }

    /**
     * A missing or null slot reads as 0. Any Number is narrowed with intValue, so a stored Double
     * 2.9 reads as 2; a non-Number throws ClassCastException.
     */
    public int getInt(final Object obj)
    {
        try
        {
            if (((LinkNode)obj).data.length > index)
            {
                final Object num = ((LinkNode)obj).data[index];
                if (num == null) return 0;

                return ((Number)num).intValue(); 
            }
        }
        catch (java.lang.IndexOutOfBoundsException e)
        {
            owner.resize(((LinkNode)obj),((LinkNode)obj).data.length,owner.nextIndex);
            return getInt(obj);
        }
        return 0;
    }

    public void set(final Object obj,final double value)
    {
        try
        {
            // Each double gets a new Double; unlike ints, nothing is cached.
            if (((LinkNode)obj).data.length > index)
                ((LinkNode)obj).data[index] = new Double(value);
            else
            {
                owner.resize(((LinkNode)obj),((LinkNode)obj).data.length,owner.nextIndex);
                set(obj,value);
            }
        }
        catch (java.lang.IndexOutOfBoundsException e)
        {
            owner.resize(((LinkNode)obj),((LinkNode)obj).data.length,owner.nextIndex);
            set(obj,value);
        }
    }

    /**
     * Works like getInt but reads through doubleValue, so an int stored by set(obj,int) also reads
     * back here, for example 5 as 5.0.
     */
    public double getDouble(final Object obj)
    {
        try
        {
            if (((LinkNode)obj).data.length > index)
            {
                final Object num = ((LinkNode)obj).data[index];
                if (num == null) return 0;

                return ((Number)num).doubleValue(); 
            }
        }
        catch (java.lang.IndexOutOfBoundsException e)
        {
            owner.resize(((LinkNode)obj),((LinkNode)obj).data.length,owner.nextIndex);
            return getDouble(obj);
        }
        return 0;
    }

    public String toString() {
        return getClass()+" : "+name+" : "+index; 
    }


    /**
     * dirty starts false and only markDirty changes it; nothing in this class clears it.
     */
    public boolean isDirty() { return dirty; }

    public void markDirty() { dirty = true; }
}
