/*
 * Ignores every DocumentListener callback: each method returns at once without reading the event.
 * Subclasses override only the callbacks they need, as NamespaceWriter does with onNodeCopied.
 */
package app.graphml.writer;

/**
 * Implementation that ignores all incoming events.
 */
public class EmptyListener implements DocumentListener {
    
    /**
     * Each method declares WriteException only so that overriding methods may throw it; these
     * bodies never throw.
     */
    public void onDocumentStart(XmlEvent event) throws WriteException {
    }
    
    public void onDocumentEnd(XmlEvent event) throws WriteException {
    }
    
    public void onElementStart(XmlEvent event) throws WriteException {
    }
    
    public void onElementEnd(XmlEvent event) throws WriteException {
    }
    
    public void onAttributeAdded(XmlEvent event) throws WriteException {
    }
    
    public void onTextAdded(XmlEvent event) throws WriteException {
    }
    
    public void onCommentAdded(XmlEvent event) throws WriteException {
    }
    
    public void onCdataAdded(XmlEvent event) throws WriteException {
    }
    
    public void onProcessingInstruction(XmlEvent event) throws WriteException {
    }
    
    public void onFragmentAdded(XmlEvent event) throws WriteException {
    }
    
    public void onNodeCopied(XmlEvent event) throws WriteException {
    }
    
    public void onNodeRemoved(XmlEvent event) throws WriteException {
    }
    
    public void onValueChanged(XmlEvent event) throws WriteException {
    }
    
    public void onBindingChanged(XmlEvent event) throws WriteException {
    }
    
    public void onPropertyChanged(XmlEvent event) throws WriteException {
    }
    
    public void onErrorRaised(XmlEvent event) throws WriteException {
    }
    }
