package graphml.edge;

import app.overlay.EditableValue;

/**
 * Creates the handler that builds a graph from the events of a GML reader.
 */
public interface GmlParserFactory {
   GraphmlWriter create(EditableValue graph);

   default GraphmlWriter createHandler(EditableValue graph) {
      return create(graph);
   }
}
