package graphml.edge;

import java.io.IOException;

import app.overlay.EditableValue;

/**
 * Writes an object that holds a graph of its own: the graph goes into a graph list written by
 * the graphics writer; anything else is left out.
 */
public class RealizerWriter implements ObjectWriter {
   private ObjectWriter graphicsWriter;

   public void setGraphicsWriter(ObjectWriter w) {
      graphicsWriter = w;
   }

   public void write(Object object, GmlOutput out) throws IOException {
      if (object instanceof EditableValue && graphicsWriter != null) {
         out.startElement("graph");
         graphicsWriter.write(object, out);
         out.endElement();
      }
   }
}
