/*
 * Builds parse contexts that report deserialized objects to one shared callback. Each create call
 * makes a new ObjectDeserializer around the same DeserializeListener, so contexts are not reused
 * between elements while every result reaches the one callback; the element event is not
 * consulted.
 */
package graphml.io;

import io.graphml.input.AbstractParseContext;
import io.graphml.input.DeserializeListener;
import io.graphml.input.ElementEvent;
import io.graphml.input.ObjectDeserializer;

class DeserializerCallbackFactory implements DeserializerFactory
{
    /**
     * Field deserializationCallback
     */
    private final DeserializeListener deserializationCallback;

    /**
     * Field support
     */
    private final GraphmlSupport support;

    /**
     * Constructor DeserializerCallbackFactory
     */
    DeserializerCallbackFactory(GraphmlSupport support,
            DeserializeListener deserializationCallback)
    {
        this.support = support;
        this.deserializationCallback = deserializationCallback;
    }

    /**
     * @see DeserializerFactory#create(io.graphml.input.ElementEvent)
     */
    public AbstractParseContext create(ElementEvent entityInfo)
    {
        AbstractParseContext handler = new ObjectDeserializer(
                deserializationCallback);
        return handler;
    }

}
