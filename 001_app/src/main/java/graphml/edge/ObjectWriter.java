package graphml.edge;

import java.io.IOException;

/**
 * Writes one object of a graph (the graph, a node, an edge, a label or a realizer) as GML.
 */
public interface ObjectWriter {
   void write(Object object, GmlOutput out) throws IOException;
}
