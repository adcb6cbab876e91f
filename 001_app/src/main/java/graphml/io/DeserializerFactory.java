package graphml.io;

import io.graphml.input.AbstractParseContext;
import io.graphml.input.ElementEvent;

/**
 * Builds the parse context that reads the value of one matched element.
 */
interface DeserializerFactory
{
    /**
     *  Creates a parse context for the given element.
     */
    public AbstractParseContext create(ElementEvent entityInfo);
}
