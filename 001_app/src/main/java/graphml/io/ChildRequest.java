package graphml.io;

import app.graph.Graph;
import io.graphml.input.GraphmlReader;
import io.graphml.input.DeserializationException;
import io.graphml.input.RealizerFactory;

/**
 * A read request that fills a graph using a given reader.
 */
interface ChildRequest
{

    /**
     *  @param graph the graph to read into.
     * 
     *  @throws DeserializationException if reading fails.
     */
    public void read(Graph graph, GraphmlReader reader,
            RealizerFactory realizerFactory) throws DeserializationException;
}
