/*
 * Acceptor factory that gives every element the same DataAccessor: createAcceptor ignores the
 * element event, so all values read through it land in the one accessor passed in.
 */
package graphml.io;

import app.graph.DataAccessor;
import io.graphml.input.ElementEvent;

class DataAcceptorProvider implements DataAcceptorFactory
{
    /**
     * Field dataAcceptor
     */
    private final DataAccessor dataAcceptor;

    /**
     * Field support
     */
    private final GraphmlSupport support;

    /**
     * Constructor DataAcceptorProvider
     */
    DataAcceptorProvider(GraphmlSupport support, DataAccessor dataAcceptor)
    {
        this.support = support;
        this.dataAcceptor = dataAcceptor;
    }

    /**
     * @see DataAcceptorFactory#createAcceptor(io.graphml.input.ElementEvent)
     */
    public DataAccessor createAcceptor(ElementEvent el)
    {
        return dataAcceptor;
    }

}
