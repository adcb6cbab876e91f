package app.graph;

/**
 * This cursor is used for iteration through the elements of a
 * {@link LinkedChain}.
 * <p/>
 * Current cursor position is set by:<br>
 * <ul>
 * <li>{@link FullCursor#rewind()} - set cursor to first element</li>
 * <li>{@link FullCursor#seekLast()} - set cursor to last element</li>
 * </ul>
 * Status of the cursor position is checked by:<br>
 * <ul>
 * <li>{@link FullCursor#hasCurrent()} - check cursor for valid position</li>
 * </ul>
 * Cursor position is changed using:<br>
 * <ul>
 * <li>{@link FullCursor#next()} - advance cursor to next position</li>
 * <li>{@link FullCursor#previous()} - move cursor to previous position</li>
 * </ul>
 * The {@link LinkNode} at the current cursor position is returned by:<br>
 * <ul>
 * <li>{@link FullCursor#getFirst()} - get {@link Node} at current cursor
 * position</li>
 * </ul>
 * <p/>
 * 
 */
class ChainCursor implements FullCursor
{
    private LinkNode current;
    private final LinkedChain chain;

    
    
    /**
     *  Create {@link ChainCursor} wrapping around a {@link LinkedChain}
     */
    ChainCursor(LinkedChain nodes)
    {
        chain = nodes;
        // On an empty chain hasCurrent is false from the start.
        current = LinkedChain.headOf(nodes);
    }

    



    public boolean hasCurrent()
    {
        return current != null;
    }



    public void next()
    {
        // Advancing follows prev links from the head. It needs hasCurrent true, or it throws
        // NullPointerException.
        current = current.prev;
    }



    public void previous()
    {
        // Moving back follows next links. It also needs a current element.
        current = current.next;
    }



    public void seekLast()
    {
        current = LinkedChain.tailOf(chain);
    }



    public void rewind()
    {
        current = LinkedChain.headOf(chain);
    }



    public int getDegree()
    {
        // Returns the size of the whole chain, not a position.
        return LinkedChain.sizeOf(chain);
    }
    
    
    public Object getCurrent()
    {
        return current;
    }


    
    public Node getFirst()
    {
        // Throws ClassCastException unless the current element is a Node.
        return (Node)current;
    }


    
    public Arc getNode()
    {
        // Throws ClassCastException unless the current element is an Arc.
        return (Arc)current;
    }

    
    /**
     * advance the cursor to the next {@link Node}
     * and wrap around to the first {@link Node} 
     * when past the last {@link Node} of list
     */
    public void advanceWrap()
    {
        // On an empty chain the cursor stays without a current element after wrapping.
        next();
        if(!hasCurrent())
            rewind();
    }
 
    
    /**
     * move the cursor to the previous {@link Node}
     * and wrap around to the last {@link Node}
     * when before the first {@link Node} of list
     */
    public void previousWrap()
    {
        previous();
        if(!hasCurrent())
            seekLast();
    }

}
