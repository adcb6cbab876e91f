/*
 * Read access to a sequence: forward and reverse iterators, token lookups and an array snapshot.
 */
package app.graph;

public interface SequenceView
{
    public java.util.Iterator iterator();
    public java.util.Iterator reverseIterator();
    public Object resolve(Object token);
    public Object unwrap(Object token);
    public Attributes find(Object token);
    public Object[] snapshot();
}
