/*
 * Builds a separate accessor for every element: each createAcceptor call wraps a fresh
 * WeakHashMap, so no two elements share storage, and weakly held keys may be dropped once
 * unreachable.
 */
package graphml.io;

import app.config.IntMaps;
import app.graph.DataAccessor;
import io.graphml.input.ElementEvent;
import java.util.WeakHashMap;

class WeakMapAcceptorFactory implements DataAcceptorFactory
{
    /**
     * Field support
     */
    private final GraphmlSupport support;

    /**
     * Constructor WeakMapAcceptorFactory
     */
    WeakMapAcceptorFactory(GraphmlSupport support)
    {
        this.support = support;
    }

    /**
     * @see DataAcceptorFactory#createAcceptor(io.graphml.input.ElementEvent)
     */
    public DataAccessor createAcceptor(ElementEvent entityInfo)
    {
        return IntMaps.wrapIndexedMap(new WeakHashMap());
    }

}
