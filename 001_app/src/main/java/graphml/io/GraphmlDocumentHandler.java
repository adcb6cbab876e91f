/*
 * Binding listener that passes every binding event straight to the shared GraphmlSupport's
 * handleBinding; it holds no state of its own, and any WriteException from there reaches the
 * caller.
 */
package graphml.io;

import app.graphml.writer.BindingEvent;
import app.graphml.writer.BindingListener;
import app.graphml.writer.WriteException;

class GraphmlDocumentHandler implements BindingListener
{
    /**
     * Field support
     */
    private final GraphmlSupport support;

    /**
     * Constructor GraphmlDocumentHandler
     */
    GraphmlDocumentHandler(GraphmlSupport support) throws WriteException
    {
        this.support = support;
    }

    /**
     * @see app.graphml.writer.BindingListener#onEvent(app.graphml.writer.BindingEvent)
     */
    public void onEvent(BindingEvent evt) throws WriteException
    {
        support.handleBinding(evt);
    }

}
