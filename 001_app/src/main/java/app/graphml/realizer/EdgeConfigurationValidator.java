/*
 * Checks an edge port's DOM element for a configuration attribute. When the named configuration is
 * missing from the edge configuration registry, it logs that, registers a new map under that name
 * and sets the name on the port.
 */
package app.graphml.realizer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import app.config.Logger;
import io.graphml.input.DeserializationContext;
import app.overlay.NodePort;
import app.overlay.EdgeConfigRegistry;

/**
 * Counterpart of {@link NodeConfigurationValidator}.
 */
class EdgeConfigurationValidator implements NodeHandler {
    private final GraphMLHandler owner;

    EdgeConfigurationValidator( GraphMLHandler owner ) {
        this.owner = owner;
    }

    /**
     * Non-element nodes are ignored. DOM getAttribute returns an empty string for a missing
     * attribute, so the length check skips elements that have no configuration attribute.
     */
    public void accept( NodePort port, Node node, DeserializationContext deserializationContext ) {
        if( node.getNodeType() == Node.ELEMENT_NODE ) {
            Element child = (Element)node;
            String nestedValue = child.getAttribute( "configuration" );
            if( nestedValue.length() > 0 ) {
                final EdgeConfigRegistry registry = NodePort.getEdgeConfigRegistry();
                // A name the registry already knows leaves the port unchanged; only an unknown
                // name is registered and assigned.
                if( !registry.getConfigNames().contains( nestedValue ) ) {
                    Logger.log( "Configuration " + nestedValue + " not found, substituting default configuration" );
                    // in case of a user error just create a new configuration
                    // on the fly
                    registry.register( nestedValue, registry.createMap() );
                    port.setConfiguration( nestedValue );
                }
            }
        }
    }
}
