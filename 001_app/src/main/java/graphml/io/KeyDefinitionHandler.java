/*
 * Child parse listener that, for each element event its key predicate accepts, builds a value
 * parse context of the configured type, points it at the shared DataAccessor and adds it to the
 * event. Events the predicate rejects are left untouched, and every context it creates writes into
 * the same accessor.
 */
package graphml.io;

import app.graph.DataAccessor;
import io.graphml.input.AbstractParseContext;
import io.graphml.input.ElementEvent;
import io.graphml.input.ChildParseListener;
import io.graphml.input.DeserializationException;

class KeyDefinitionHandler implements ChildParseListener
{
    /**
     * Field keyDefinitionPredicate
     */
    private final KeyPredicate keyDefinitionPredicate;

    /**
     * Field valueType
     */
    private final ValueBinder valueType;

    /**
     * Field dataAcceptor
     */
    private final DataAccessor dataAcceptor;

    /**
     * Field support
     */
    private final GraphmlSupport support;

    /**
     * Constructor KeyDefinitionHandler
     */
    KeyDefinitionHandler(GraphmlSupport support,
            KeyPredicate keyDefinitionPredicate, ValueBinder valueType,
            DataAccessor dataAcceptor) throws DeserializationException
    {
        this.support = support;
        this.keyDefinitionPredicate = keyDefinitionPredicate;
        this.valueType = valueType;
        this.dataAcceptor = dataAcceptor;
    }

    /**
     * @see io.graphml.input.ChildParseListener#handleParse(io.graphml.input.ElementEvent)
     */
    public void handleParse(ElementEvent entityInfo) throws DeserializationException
    {
        if (keyDefinitionPredicate.matches(entityInfo))
        {
            AbstractParseContext handler = GraphmlSupport
                    .createValueContext(valueType);

            // The value map is set before the context is attached and added, so the context
            // already has its target when parsing reaches it.
            handler.setValueMap(dataAcceptor);
            GraphmlSupport.attach(entityInfo, handler, true);
            entityInfo.addHandler(handler);
        }
    }

}
