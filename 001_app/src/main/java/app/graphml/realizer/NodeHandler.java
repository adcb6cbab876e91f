/*
 * Callback that receives a NodePort, its DOM node and the deserialization context.
 */
package app.graphml.realizer;

import org.w3c.dom.Node;
import app.overlay.NodePort;
import io.graphml.input.DeserializationContext;

public interface NodeHandler {
   void accept(NodePort bend, Node node, DeserializationContext context);
}
