/*
 * Configure listener that, for each event its predicate accepts, asks one factory for an output
 * property and another for the Attributes that supply its values, then registers the property on
 * the event under a fixed scope. Rejected events are ignored.
 */
package graphml.io;

import app.graph.Attributes;
import app.graphml.writer.ConfigureEvent;
import app.graphml.writer.ConfigureListener;
import app.graphml.writer.TypedProperty;

class QueryDispatcher implements ConfigureListener
{
    /**
     * Field queryPredicate
     */
    private final NodePredicate queryPredicate;

    /**
     * Field outputHandlerFactory
     */
    private final OutputHandlerFactory outputHandlerFactory;

    /**
     * Field mapperFactory
     */
    private final Flags2 mapperFactory;

    /**
     * Field scope
     */
    private final EventScope scope;

    /**
     * Field support
     */
    private final GraphmlSupport support;

    /**
     * Constructor QueryDispatcher
     */
    QueryDispatcher(GraphmlSupport support, NodePredicate queryPredicate,
            OutputHandlerFactory outputHandlerFactory,
            Flags2 mapperFactory, EventScope scope)
    {
        this.support = support;
        this.queryPredicate = queryPredicate;
        this.outputHandlerFactory = outputHandlerFactory;
        this.mapperFactory = mapperFactory;
        this.scope = scope;
    }

    /**
     * @see app.graphml.writer.ConfigureListener#onConfigure(app.graphml.writer.ConfigureEvent)
     */
    public void onConfigure(ConfigureEvent arg0)
    {
        if (queryPredicate.matches(arg0))
        {
            TypedProperty handler = outputHandlerFactory.createHandler(arg0);
            Attributes provider = mapperFactory.createMapper(arg0);
            // The handler is built before the provider is checked; when createMapper returns null
            // the new handler is dropped unregistered and nothing is added for that event.
            if (provider != null)
            {
                // The value source is set before register, so the property already has its data
                // once the event holds it.
                handler.setValueMap(provider);
                arg0.register(handler, scope);
            }
        }
    }

}
