/*
 * Arc list built on EdgeList. Its constructors fill it from an array, an arc cursor, an iterator,
 * a single arc or another NodeList. Its accessors cast the inherited untyped results to Arc. Every
 * cursor it hands out is a new ArcListCursor over this list.
 */
package app.graph;

import java.util.Iterator;

public class NodeList extends EdgeList
{
    public NodeList()
    {}

    /**
     * An empty list; the linked list needs no room reserved, so the expected size is not used.
     */
    public NodeList(final int expectedSize)
    {}

    /**
     * Appends in array order, so index 0 becomes the head. A null array throws
     * NullPointerException on nodes.length.
     */
    public NodeList(final Arc[] nodes)
    {
        super();
        for (int i = 0;i < nodes.length;++i)
            append(nodes[i]);
    }

    public NodeList(ArcIterator nc)
    {
        super(nc);
    }
    public NodeList(ArcIterator nc,Attributes type)
    {
        super(nc,type);
    }
    public NodeList(Iterator it)
    {
        super(it);
    }
    public NodeList(Arc node)
    {
        super();
        append(node);
    }
    /**
     * Fills the new list by walking a fresh cursor over that list through the ArcIterator
     * constructor.
     */
    public NodeList(final NodeList that)
    {
        this(that.listCursor());
    }
    /**
     * The aliases below all delegate here, so each call gives an independent cursor.
     */
    public ArcIterator listCursor()
    { return new ArcListCursor(this); }

    public ArcIterator cursor()
    { return listCursor(); }

    public ArcIterator newCursor()
    { return listCursor(); }

    public ArcIterator arcs()
    { return listCursor(); }

    public ArcIterator arcCursor()
    { return listCursor(); }

    public Arc getHead()
    { return (Arc)first(); }

    public Arc firstElement()
    {
        return (Arc)getFirst();
    }
    public Arc lastElement()
    {
        return (Arc)getLast();
    }
    public Arc tailElement()
    {
        return (Arc)pollLast();
    }
    public Arc[] toElementArray()
    {
        final Arc nodes[] = new Arc[size()];
        return (Arc[])toArray(nodes);
    }
}
