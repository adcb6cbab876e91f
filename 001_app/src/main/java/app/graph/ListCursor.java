/*
 * Keeps a position among one node's outgoing arcs, starting at the node's first outgoing arc or at
 * a given arc. The ends and the size are read from the owning node on each call.
 */
package app.graph;

/**
 * Cursor over a node's outgoing arcs. Next follows nextOut and previous follows prevOut.
 */
class ListCursor implements ArcIterator
{
    Arc node;
    final private Node owner;

    ListCursor(final Node owner)
    {
        this.owner = owner;
        this.node = owner.firstOut;
    }

    /**
     * The given arc is not checked against owner, so later next and previous calls follow its
     * links whatever list it sits in.
     */
    ListCursor(final Node owner,Arc node)
    {
        this.owner = owner;
        this.node = node;
    }

    public boolean hasCurrent()
    { 
        return node != null; 
    }

    /**
     * Needs a current arc: once node is null, calling this throws NullPointerException.
     */
    public void next()
    { 
        node = node.nextOut; 
    }

    public void previous()
    { 
        node = node.prevOut; 
    }

    /**
     * Passing the last arc leaves node null, and rewind then puts it on firstOut. Like next, this
     * needs a current arc to start from.
     */
    public void advanceWrap()
    {
        this.next();
        if (node == null)
            rewind();
    }

    public void previousWrap()
    {
        this.previous();
        if (node == null)
            seekLast();
    }


    public void rewind()
    { 
        node = owner.firstOut; 
    }

    public void seekLast()
    { 
        node = owner.lastOut; 
    }

    public int getDegree()
    {
        return owner.outDegree;
    }

    public Object getCurrent()
    {
        return node;
    }

    public Arc getNode()
    {
        return node;
    }
}
