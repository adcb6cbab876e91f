package app.graphml.realizer;

import org.w3c.dom.Node;
import app.overlay.Bend2;
import io.graphml.input.DeserializationContext;

/**
 * Receives a bend together with the DOM node and context it is read from.
 */
public interface NodeHandler {
   void accept(Bend2 bend, Node node, DeserializationContext context);
}
