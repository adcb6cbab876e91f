/*
 * Cursor over an EdgeList's slots that starts at first and moves forward through prev links. Its
 * degree is the list's size field.
 */
package app.graph;

public class SlotCursor implements PathIterator
{
    Slot node;
    final private EdgeList owner;

    protected SlotCursor(final EdgeList owner)
    {
        this.owner = owner;
        this.rewind();
    }

    public boolean hasCurrent()
    { 
        return node != null; 
    }

    public void next()
    { 
        node = node.prev; 
    }

    public void previous()
    { 
        node = node.next; 
    }

    public void rewind()
    { 
        node = owner.first; 
    }

    public void seekLast()
    { 
        node = owner.last; 
    }

    public int getDegree()
    {
        return owner.size;
    }

    /**
     * Needs a current slot: at either end node is null, and this call, like next and previous,
     * throws NullPointerException.
     */
    public Object getCurrent()
    {
        return node.value;
    }
}
