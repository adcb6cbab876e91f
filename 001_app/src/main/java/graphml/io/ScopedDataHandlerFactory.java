/*
 * Output handler factory that builds a typed property from the name, uri, scope and value type
 * fixed at construction. createHandler ignores the configure event and delegates to
 * GraphmlSupport.createProperty, so every call asks for a property with identical settings.
 */
package graphml.io;

import app.graphml.writer.ConfigureEvent;
import app.graphml.writer.TypedProperty;

class ScopedDataHandlerFactory implements OutputHandlerFactory
{
    /**
     * Field name
     */
    private final String name;

    /**
     * Field uri
     */
    private final String uri;

    /**
     * Field scope
     */
    private final EventScope scope;

    /**
     * Field type
     */
    private final ValueBinder type;

    /**
     * Field support
     */
    private final GraphmlSupport support;

    /**
     * Constructor ScopedDataHandlerFactory
     */
    ScopedDataHandlerFactory(GraphmlSupport support, String name, String uri,
            EventScope scope, ValueBinder type)
    {
        this.support = support;
        this.name = name;
        this.uri = uri;
        this.scope = scope;
        this.type = type;
    }

    /**
     * @see OutputHandlerFactory#createHandler(app.graphml.writer.ConfigureEvent)
     */
    public TypedProperty createHandler(ConfigureEvent source)
    {
        return GraphmlSupport.createProperty(name, uri, scope, type);
    }

}
