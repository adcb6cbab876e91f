/*
 * Checks a node's DOM element for a configuration attribute. When the named configuration is
 * missing from the component configuration registry, it logs that, registers a new map under that
 * name and sets the name on the component.
 */
package app.graphml.realizer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import app.config.Logger;
import io.graphml.input.DeserializationContext;
import app.overlay.ConfigRegistry;
import app.overlay.SizedComponent;

class NodeConfigurationValidator implements ConfigurationValidator {
    private final GraphMLHandler owner;

    NodeConfigurationValidator( GraphMLHandler owner ) {
        this.owner = owner;
    }

    public void validate( Node node, SizedComponent context, DeserializationContext deserializationContext ) {
        // Only elements are inspected. getAttribute yields an empty string when the attribute is
        // absent, so such elements are skipped.
        if( node.getNodeType() == Node.ELEMENT_NODE ) {
            Element child = (Element)node;
            String nestedValue = child.getAttribute( "configuration" );
            if( nestedValue.length() > 0 ) {
                final ConfigRegistry registry = SizedComponent.getConfigRegistry();
                // Existing configuration names need no action; only unknown names are created and
                // assigned.
                if( !registry.getConfigNames().contains( nestedValue ) ) {
                    Logger.log( "Configuration " + nestedValue + " not found, substituting default configuration" );
                    // in case of a user error just create a new configuration
                    // on the fly
					registry.register( nestedValue, registry.createMap() );
					context.setConfiguration( nestedValue );
                }
            }
        }
    }
}
