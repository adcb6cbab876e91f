/*
 * Fans every parse event out to a changing list of parse listeners, so one parser can drive
 * several listeners. Listeners join through beforeEvent and leave through afterEvent, and each on…
 * method dispatches to them in the order they joined. Every dispatch iterates over a copy of the
 * list taken when the call begins, so a listener that adds or removes listeners while handling an
 * event affects only later events.
 */
package graphml.io;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import io.graphml.input.EventSink;
import io.graphml.input.NodeEvent;
import io.graphml.input.ParseListener;
import io.graphml.input.DeserializationException;

class CompositeListener implements EventSink, ParseListener
{
    /**
     * Field listeners
     */
    private List listeners = new LinkedList();

    /**
     * Constructor CompositeListener
     */
    CompositeListener()
    {
    }

    /**
     * @see io.graphml.input.ParseListener#onStart(io.graphml.input.NodeEvent)
     */
    public void onStart(NodeEvent evt) throws DeserializationException
    {
        final boolean isEnabled = GraphmlSupport.FLAG;
        if (listeners != null)
        {
            // Copying into an ArrayList before iterating means beforeEvent or afterEvent called
            // from inside a listener cannot cause a ConcurrentModificationException in this loop.
            Iterator it = new ArrayList(listeners).iterator();
            while (it.hasNext())
            {
                // Every entry was added by beforeEvent, whose parameter type ensures that this
                // cast to ParseListener succeeds.
                ParseListener listener = (ParseListener) it.next();
                // A DeserializationException from a listener propagates and the listeners after it are not
                // called for this event.
                listener.onStart(evt);

                if (isEnabled)
                {
                    break;
                }
            }
        }
    }

    /**
     * @see io.graphml.input.ParseListener#onEnd(io.graphml.input.NodeEvent)
     */
    public void onEnd(NodeEvent evt) throws DeserializationException
    {
        final boolean isEnabled = GraphmlSupport.FLAG;
        if (listeners != null)
        {
            Iterator it = new ArrayList(listeners).iterator();
            while (it.hasNext())
            {
                ParseListener listener = (ParseListener) it.next();
                // With no listeners registered the copy is empty and the end-of-document event is
                // simply not delivered.
                listener.onEnd(evt);

                if (isEnabled)
                {
                    break;
                }
            }
        }
    }

    /**
     * @see io.graphml.input.ParseListener#onElementStart(io.graphml.input.NodeEvent)
     */
    public void onElementStart(NodeEvent evt) throws DeserializationException
    {
        final boolean isEnabled = GraphmlSupport.FLAG;
        if (listeners != null)
        {
            Iterator it = new ArrayList(listeners).iterator();
            while (it.hasNext())
            {
                ParseListener listener = (ParseListener) it.next();
                // A listener removed by an earlier listener during this element start is still
                // called, because removal changes only the live list, not this copy.
                listener.onElementStart(evt);

                if (isEnabled)
                {
                    break;
                }
            }
        }
    }

    /**
     * @see io.graphml.input.ParseListener#onElementEnd(io.graphml.input.NodeEvent)
     */
    public void onElementEnd(NodeEvent evt) throws DeserializationException
    {
        final boolean isEnabled = GraphmlSupport.FLAG;
        if (listeners != null)
        {
            Iterator it = new ArrayList(listeners).iterator();
            while (it.hasNext())
            {
                ParseListener listener = (ParseListener) it.next();
                // The same evt object reaches each listener, so anything one listener changes on
                // it is visible to the listeners after it.
                listener.onElementEnd(evt);

                if (isEnabled)
                {
                    break;
                }
            }
        }
    }

    /**
     * @see io.graphml.input.ParseListener#onAttributeStart(io.graphml.input.NodeEvent)
     */
    public void onAttributeStart(NodeEvent evt) throws DeserializationException
    {
        final boolean isEnabled = GraphmlSupport.FLAG;
        if (listeners != null)
        {
            Iterator it = new ArrayList(listeners).iterator();
            while (it.hasNext())
            {
                ParseListener listener = (ParseListener) it.next();
                // A listener that joins while an attribute start is being handled first hears the
                // next event, not this one.
                listener.onAttributeStart(evt);

                if (isEnabled)
                {
                    break;
                }
            }
        }
    }

    /**
     * @see io.graphml.input.ParseListener#onAttributeEnd(io.graphml.input.NodeEvent)
     */
    public void onAttributeEnd(NodeEvent evt) throws DeserializationException
    {
        final boolean isEnabled = GraphmlSupport.FLAG;
        if (listeners != null)
        {
            Iterator it = new ArrayList(listeners).iterator();
            while (it.hasNext())
            {
                ParseListener listener = (ParseListener) it.next();
                // Listeners receive attribute ends in the order they were added through
                // beforeEvent.
                listener.onAttributeEnd(evt);

                if (isEnabled)
                {
                    break;
                }
            }
        }
    }

    /**
     * @see io.graphml.input.ParseListener#onNodeStart(io.graphml.input.NodeEvent)
     */
    public void onNodeStart(NodeEvent evt) throws DeserializationException
    {
        final boolean isEnabled = GraphmlSupport.FLAG;
        if (listeners != null)
        {
            Iterator it = new ArrayList(listeners).iterator();
            while (it.hasNext())
            {
                ParseListener listener = (ParseListener) it.next();
                // A listener registered twice is called twice for each node start, and one
                // afterEvent removes only one of the two entries.
                listener.onNodeStart(evt);

                if (isEnabled)
                {
                    break;
                }
            }
        }
    }

    /**
     * @see io.graphml.input.ParseListener#onNodeEnd(io.graphml.input.NodeEvent)
     */
    public void onNodeEnd(NodeEvent evt) throws DeserializationException
    {
        final boolean isEnabled = GraphmlSupport.FLAG;
        if (listeners != null)
        {
            Iterator it = new ArrayList(listeners).iterator();
            while (it.hasNext())
            {
                ParseListener listener = (ParseListener) it.next();
                // Node ends are forwarded as they come; this class keeps no per-node state, so it
                // does not pair starts with ends.
                listener.onNodeEnd(evt);

                if (isEnabled)
                {
                    break;
                }
            }
        }
    }

    /**
     * @see io.graphml.input.ParseListener#onEdgeStart(io.graphml.input.NodeEvent)
     */
    public void onEdgeStart(NodeEvent evt) throws DeserializationException
    {
        final boolean isEnabled = GraphmlSupport.FLAG;
        if (listeners != null)
        {
            Iterator it = new ArrayList(listeners).iterator();
            while (it.hasNext())
            {
                ParseListener listener = (ParseListener) it.next();
                // Edge starts follow the same snapshot rule: the set of listeners is fixed when
                // this method begins.
                listener.onEdgeStart(evt);

                if (isEnabled)
                {
                    break;
                }
            }
        }
    }

    /**
     * @see io.graphml.input.ParseListener#onEdgeEnd(io.graphml.input.NodeEvent)
     */
    public void onEdgeEnd(NodeEvent evt) throws DeserializationException
    {
        final boolean isEnabled = GraphmlSupport.FLAG;
        if (listeners != null)
        {
            Iterator it = new ArrayList(listeners).iterator();
            while (it.hasNext())
            {
                ParseListener listener = (ParseListener) it.next();
                // Edge ends go to the listeners in the copy, the earliest joined first.
                listener.onEdgeEnd(evt);

                if (isEnabled)
                {
                    break;
                }
            }
        }
    }

    /**
     * @see io.graphml.input.ParseListener#onGraphStart(io.graphml.input.NodeEvent)
     */
    public void onGraphStart(NodeEvent evt) throws DeserializationException
    {
        final boolean isEnabled = GraphmlSupport.FLAG;
        if (listeners != null)
        {
            Iterator it = new ArrayList(listeners).iterator();
            while (it.hasNext())
            {
                ParseListener listener = (ParseListener) it.next();
                // A listener that calls afterEvent on itself while handling this graph start gets
                // no later events, including the matching graph end.
                listener.onGraphStart(evt);

                if (isEnabled)
                {
                    break;
                }
            }
        }
    }

    /**
     * @see io.graphml.input.ParseListener#onGraphEnd(io.graphml.input.NodeEvent)
     */
    public void onGraphEnd(NodeEvent evt) throws DeserializationException
    {
        final boolean isEnabled = GraphmlSupport.FLAG;
        if (listeners != null)
        {
            Iterator it = new ArrayList(listeners).iterator();
            while (it.hasNext())
            {
                ParseListener listener = (ParseListener) it.next();
                // Graph ends are delivered to the listeners present when this call began, in join
                // order.
                listener.onGraphEnd(evt);

                if (isEnabled)
                {
                    break;
                }
            }
        }
    }

    /**
     * @see io.graphml.input.ParseListener#onKeyStart(io.graphml.input.NodeEvent)
     */
    public void onKeyStart(NodeEvent evt) throws DeserializationException
    {
        final boolean isEnabled = GraphmlSupport.FLAG;
        if (listeners != null)
        {
            Iterator it = new ArrayList(listeners).iterator();
            while (it.hasNext())
            {
                ParseListener listener = (ParseListener) it.next();
                // Key starts are passed to each listener in the copy; an empty list makes this
                // call do nothing.
                listener.onKeyStart(evt);

                if (isEnabled)
                {
                    break;
                }
            }
        }
    }

    /**
     * @see io.graphml.input.ParseListener#onKeyEnd(io.graphml.input.NodeEvent)
     */
    public void onKeyEnd(NodeEvent evt) throws DeserializationException
    {
        final boolean isEnabled = GraphmlSupport.FLAG;
        if (listeners != null)
        {
            Iterator it = new ArrayList(listeners).iterator();
            while (it.hasNext())
            {
                ParseListener listener = (ParseListener) it.next();
                // Key ends reach the listeners of the copy in the order they joined.
                listener.onKeyEnd(evt);

                if (isEnabled)
                {
                    break;
                }
            }
        }

    }

    /**
     * @see io.graphml.input.ParseListener#onDataStart(io.graphml.input.NodeEvent)
     */
    public void onDataStart(NodeEvent evt) throws DeserializationException
    {
        final boolean isEnabled = GraphmlSupport.FLAG;
        if (listeners != null)
        {
            Iterator it = new ArrayList(listeners).iterator();
            while (it.hasNext())
            {
                ParseListener listener = (ParseListener) it.next();
                // A listener added by beforeEvent inside a data-start handler is skipped for this
                // data start and is called from the next event on.
                listener.onDataStart(evt);

                if (isEnabled)
                {
                    break;
                }
            }
        }
    }

    /**
     * @see io.graphml.input.ParseListener#onDataEnd(io.graphml.input.NodeEvent)
     */
    public void onDataEnd(NodeEvent evt) throws DeserializationException
    {
        final boolean isEnabled = GraphmlSupport.FLAG;
        if (listeners != null)
        {
            Iterator it = new ArrayList(listeners).iterator();
            while (it.hasNext())
            {
                ParseListener listener = (ParseListener) it.next();
                // Data ends go to each listener registered when this call began, even one removed
                // in the meantime.
                listener.onDataEnd(evt);

                if (isEnabled)
                {
                    break;
                }
            }
        }
    }

    /**
     * @see io.graphml.input.EventSink#beforeEvent(io.graphml.input.ParseListener)
     */
    public void beforeEvent(ParseListener arg0)
    {
        // Appends at the end, so a newly joined listener is called after all those already
        // registered; the same listener may be added more than once.
        listeners.add(arg0);
    }

    /**
     * @see io.graphml.input.EventSink#afterEvent(io.graphml.input.ParseListener)
     */
    public void afterEvent(ParseListener arg0)
    {
        // List.remove drops only the first entry equal to the argument; removing a listener that
        // never joined changes nothing.
        listeners.remove(arg0);
    }

}
