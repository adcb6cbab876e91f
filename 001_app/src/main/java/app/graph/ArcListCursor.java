package app.graph;

/**
 * Cursor over the {@link Arc}s of a {@link NodeList}.
 */
class ArcListCursor extends SlotCursor implements ArcIterator
{
    /**
     * Iteration order and positioning come from SlotCursor over the given list.
     */
    ArcListCursor(final NodeList list)
    {
        super(list);
    }

    
    public Arc getNode()
    {
        // Throws ClassCastException if the current element is not an Arc.
        return (Arc)getCurrent();
    }

    
    /**
     * advance the cursor to the next {@link Arc}
     * and wrap around to the first {@link Arc} 
     * when past the last {@link Arc} of list
     */
    public void advanceWrap()
    {
        // On an empty list hasCurrent stays false even after rewind.
        next();
        if(!hasCurrent())
            rewind();
    }
 
    
    /**
     * move the cursor to the previous {@link Arc}
     * and wrap around to the last {@link Arc}
     * when before the first {@link Arc} of list
     */
    public void previousWrap()
    {
        // On an empty list hasCurrent stays false even after seekLast.
        previous();
        if(!hasCurrent())
            seekLast();  
    }

}
