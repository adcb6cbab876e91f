package graphml.io;

import app.graph.DataAccessor;
import io.graphml.input.ElementEvent;

/**
 * Gives the map a key's data values are stored in, for the key definition being parsed.
 */
interface DataAcceptorFactory {
    DataAccessor createAcceptor(ElementEvent keyDefinition);
}
