/*
 * Child parse listener that selects elements by name alone: when an element's name matches, it
 * creates a value parse context of the configured type, binds it to the shared DataAccessor and
 * adds it to the event, so all matching elements feed one accessor. No predicate object is
 * involved; the name test is fixed at construction.
 */
package graphml.io;

import app.graph.DataAccessor;
import io.graphml.input.AbstractParseContext;
import io.graphml.input.ElementEvent;
import io.graphml.input.ChildParseListener;
import io.graphml.input.DeserializationException;

class NamedParseListener implements ChildParseListener
{
    /**
     * Field name
     */
    private final String name;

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
     * Constructor NamedParseListener
     */
    NamedParseListener(GraphmlSupport support, String name,
            ValueBinder valueType, DataAccessor dataAcceptor) throws DeserializationException
    {
        this.support = support;
        this.name = name;
        this.valueType = valueType;
        this.dataAcceptor = dataAcceptor;
    }

    /**
     * @see io.graphml.input.ChildParseListener#handleParse(io.graphml.input.ElementEvent)
     */
    public void handleParse(ElementEvent entityInfo) throws DeserializationException
    {
        if (GraphmlSupport.nameMatches(entityInfo.getElement(), name))
        {
            AbstractParseContext handler = GraphmlSupport
                    .createValueContext(valueType);

            // Binding the accessor first means the context is complete before attach and
            // addHandler hand it on.
            handler.setValueMap(dataAcceptor);
            GraphmlSupport.attach(entityInfo, handler, true);
            entityInfo.addHandler(handler);
        }
    }

}
