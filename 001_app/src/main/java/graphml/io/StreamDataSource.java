/*
 * Child request that reads GraphML from an input stream fixed at construction into whatever graph
 * it is given, handing stream, graph and realizer factory to the reader. The stream is not closed
 * here, so whoever created it must close it, and reader errors surface as
 * DeserializationException.
 */
package graphml.io;

import app.graph.Graph;
import io.graphml.input.GraphmlReader;
import io.graphml.input.DeserializationException;
import io.graphml.input.RealizerFactory;
import java.io.InputStream;

class StreamDataSource implements ChildRequest
{
    /**
     * Field stream
     */
    private final InputStream stream;

    /**
     * Field support
     */
    private final GraphmlSupport support;

    /**
     * Constructor StreamDataSource
     */
    StreamDataSource(GraphmlSupport support, InputStream stream)
            throws DeserializationException
    {
        this.support = support;
        this.stream = stream;
    }

    /**
     * @see ChildRequest#read(app.graph.Graph,
     *      io.graphml.input.GraphmlReader, io.graphml.input.RealizerFactory)
     */
    public void read(Graph graph, GraphmlReader reader,
            RealizerFactory realizerFactory) throws DeserializationException
    {
        reader.readStream(stream, graph, realizerFactory);
    }

}
