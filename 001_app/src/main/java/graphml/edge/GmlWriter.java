package graphml.edge;

import java.io.IOException;

import app.overlay.EditableValue;

/**
 * Writes a graph of the view as GML: a header, then the graph list that the graph writer fills
 * with the graph's nodes and edges.
 */
public class GmlWriter {
   private final ObjectWriter graphWriter;

   public GmlWriter(ObjectWriter graphWriter) {
      this.graphWriter = graphWriter;
   }

   public void write(EditableValue graph, GmlOutput out) throws IOException {
      out.writeAttribute("Creator", "graph library");
      out.writeAttribute("Version", "1.0");
      out.startElement("graph");
      graphWriter.write(graph, out);
      out.endElement();
      out.flush();
   }
}
