package graphml.edge;

import java.io.IOException;

import app.graph.ArcIterator;
import app.graph.NodeIterator;
import app.overlay.EditableValue;

/**
 * Writes the content of a graph list: whether the graph is directed, a node list for each node
 * and an edge list for each edge.
 */
public class GraphWriter implements ObjectWriter {
   private ObjectWriter nodeWriter;
   private ObjectWriter edgeWriter;

   public void setNodeWriter(ObjectWriter w) {
      nodeWriter = w;
   }

   public void setEdgeWriter(ObjectWriter w) {
      edgeWriter = w;
   }

   public void write(Object object, GmlOutput out) throws IOException {
      EditableValue graph = (EditableValue) object;
      out.writeNumberAttribute("hierarchic", 1);
      out.writeAttribute("label", "");
      out.writeNumberAttribute("directed", 1);
      for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next()) {
         out.startElement("node");
         if (nodeWriter != null)
            nodeWriter.write(it.getFirst(), out);
         out.endElement();
      }
      for (ArcIterator it = graph.edges(); it.hasCurrent(); it.next()) {
         out.startElement("edge");
         if (edgeWriter != null)
            edgeWriter.write(it.getNode(), out);
         out.endElement();
      }
   }
}
