/*
 * Doubly linked holder for one list value. Walking forward follows prev and walking backward
 * follows next, so getPrev and getNext name the links, not the direction of travel.
 */
package app.graph;

public class Slot
{
    Slot prev;
    Slot next;
    Object value;

    Slot(final Object value)
    {
        this.value = value;
    }

    public Slot getPrev() { return prev; }
    public Slot getNext() { return next; }

    /**
     * The slot after this one when walking the list forward.
     */
    public Slot succ() { return prev; }

    public Slot pred() { return next; }

    public Object getElement() { return value; }

    public void setValue(final Object value)
    {
        this.value = value;
    }

    public Object getValue()
    {
        return value;
    }
}
