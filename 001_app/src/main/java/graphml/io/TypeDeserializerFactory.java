/*
 * Deserializer factory bound to one value type: create ignores the element event and returns what
 * GraphmlSupport.createValueContext builds for that type, so every element gets a context of the
 * same type.
 */
package graphml.io;

import io.graphml.input.AbstractParseContext;
import io.graphml.input.ElementEvent;

class TypeDeserializerFactory implements DeserializerFactory
{
    /**
     * Field valueType
     */
    private final ValueBinder valueType;

    /**
     * Field support
     */
    private final GraphmlSupport support;

    /**
     * Constructor TypeDeserializerFactory
     */
    TypeDeserializerFactory(GraphmlSupport support, ValueBinder valueType)
    {
        this.support = support;
        this.valueType = valueType;
    }

    /**
     * @see DeserializerFactory#create(io.graphml.input.ElementEvent)
     */
    public AbstractParseContext create(ElementEvent entityInfo)
    {
        AbstractParseContext handler = GraphmlSupport.createValueContext(valueType);
        return handler;
    }

}
