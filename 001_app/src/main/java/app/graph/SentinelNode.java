package app.graph;

/**
 * Node cursor built on an {@link EdgeCursor}; it yields the source
 * {@link Node} of the cursor's current {@link Arc}.
 */
class SentinelNode extends EdgeCursor implements NodeIterator
{
    SentinelNode(Node nde)
    {
        super(nde);
    }
    

    /**
     * @return the source of the current arc
     */
    public Object getCurrent()
    {
        // Yields the arc's source rather than the arc itself. It needs a current arc.
        return current.source;
    }



    /**
     * @return the source of the current arc
     */
    public Node getFirst()
    {
        return current.source;
    }
}
