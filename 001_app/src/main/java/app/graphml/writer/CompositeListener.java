/*
 * Fans each writer callback out to every registered DocumentListener, in the order the listeners
 * were added. Every begin, end and write method follows the same pattern: take a snapshot of the
 * shared list, then call one fixed DocumentListener method on each entry with the same event. The
 * target callback is set per method rather than matched by name; for example, beginGraph calls
 * onAttributeAdded and endSubgraph calls onNodeCopied. addListener and removeListener edit the
 * single list that all dispatch methods read.
 */
package app.graphml.writer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Implementation that propagates incoming events
 * to all registered listeners.
 */
class CompositeListener implements ListenerRegistry {
    /**
     * Kept in insertion order. It may hold the same listener more than once, and such a listener
     * is then notified once per entry.
     */
    private List listeners = new LinkedList();

    
    public void beginDocument(XmlEvent event) throws WriteException {
        if (listeners != null) {
            // Iterates over a copy, so a listener that adds or removes listeners while handling
            // the event does not disturb the loop; the change takes effect from the next event. A
            // WriteException from one listener ends the loop, so the listeners after it miss that
            // event.
            for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();) {
                ((DocumentListener) i.next()).onDocumentStart(event);
            }
        }
    }

    
    public void endDocument(XmlEvent event) throws WriteException {
        if (listeners != null) {
            for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();) {
                ((DocumentListener) i.next()).onDocumentEnd(event);
            }
        }
    }

    
    public void beginElement(XmlEvent event) throws WriteException {
        if (listeners != null) {
            for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();) {
                ((DocumentListener) i.next()).onElementStart(event);
            }
        }
    }

    
    public void endElement(XmlEvent event) throws WriteException {
        if (listeners != null) {
            for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();) {
                ((DocumentListener) i.next()).onElementEnd(event);
            }
        }
    }

    
    /**
     * Calls onAttributeAdded. As with every method here, the listener callback is fixed per method
     * and does not follow the method's name.
     */
    public void beginGraph(XmlEvent event) throws WriteException {
        if (listeners != null) {
            for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();) {
                ((DocumentListener) i.next()).onAttributeAdded(event);
            }
        }
    }

    
    public void endGraph(XmlEvent event) throws WriteException {
        if (listeners != null) {
            for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();) {
                ((DocumentListener) i.next()).onTextAdded(event);
            }
        }
    }

    
    public void beginNode(XmlEvent event) throws WriteException {
        if (listeners != null) {
            for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();) {
                ((DocumentListener) i.next()).onCommentAdded(event);
            }
        }
    }

    
    public void writeEdge(XmlEvent event) throws WriteException {
        if (listeners != null) {
            for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();) {
                ((DocumentListener) i.next()).onCdataAdded(event);
            }
        }
    }

    
    public void endNode(XmlEvent event) throws WriteException {
        if (listeners != null) {
            for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();) {
                ((DocumentListener) i.next()).onProcessingInstruction(event);
            }
        }
    }

    
    public void beginSubgraph(XmlEvent event) throws WriteException {
        if (listeners != null) {
            for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();) {
                ((DocumentListener) i.next()).onFragmentAdded(event);
            }
        }
    }

    
    /**
     * Calls onNodeCopied, which is the callback NamespaceWriter overrides, so namespace output
     * happens when endSubgraph is called.
     */
    public void endSubgraph(XmlEvent event) throws WriteException {
        if (listeners != null) {
            for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();) {
                ((DocumentListener) i.next()).onNodeCopied(event);
            }
        }
    }

    
    public void writeKeys(XmlEvent event) throws WriteException {
        if (listeners != null) {
            for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();) {
                ((DocumentListener) i.next()).onNodeRemoved(event);
            }
        }
    }

    
    public void writeData(XmlEvent event) throws WriteException {
        if (listeners != null) {
            for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();) {
                ((DocumentListener) i.next()).onValueChanged(event);
            }
        }
    }

    
    public void writeNamespaces(XmlEvent event) throws WriteException {
        if (listeners != null) {
            for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();) {
                ((DocumentListener) i.next()).onBindingChanged(event);
            }
        }
    }

    
    public void writeProperty(XmlEvent event) throws WriteException {
        if (listeners != null) {
            for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();) {
                ((DocumentListener) i.next()).onPropertyChanged(event);
            }
        }
    }

    
    public void writeFooter(XmlEvent event) throws WriteException {
        if (listeners != null) {
            for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();) {
                ((DocumentListener) i.next()).onErrorRaised(event);
            }
        }
    }

    
    /**
     * Appends to the end of the list, so a new listener is called after all existing ones.
     */
    public void addListener(DocumentListener listener) {
        listeners.add(listener);
    }

    
    public void removeListener(DocumentListener listener) {
        // Removes only the first entry equal to the argument; a listener added twice stays
        // registered once.
        listeners.remove(listener);
    }
    }
