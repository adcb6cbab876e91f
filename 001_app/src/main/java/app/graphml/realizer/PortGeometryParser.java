package app.graphml.realizer;

import org.w3c.dom.Node;

import app.overlay.NodePort;
import app.overlay.NodeProvider;
import io.graphml.input.DeserializationContext;
import io.graphml.input.DeserializationException;

/**
 * Parses and sets the NodeProvider that describes the geometry of a port.
 */
public class PortGeometryParser extends TypeMatchingSerializer {
    /**
     * Returns the 'yfiles.type' value used to identify elements
     * handled by this instance.
     */
    public String getTypeName() {
        return "portgeometry";
    }

    /**
     * Deserializes the specified element and sets the result as the
     * geometry of the port.
     */
    public void parseNode(NodePort peer, Node element, DeserializationContext ctx)
        throws DeserializationException {

        // Parse the NodeProvider
        Object providerWrapper = ctx.deserialize(element);

        // Any other result, including null, is ignored and leaves the port's geometry unchanged.
        if (providerWrapper instanceof NodeProvider) {
            // Set the geometry
            peer.setGeometry((NodeProvider) providerWrapper);
        }
    }
}
