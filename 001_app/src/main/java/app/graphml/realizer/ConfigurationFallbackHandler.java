package app.graphml.realizer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import app.config.Logger;
import app.overlay.CanvasLabel;
import app.overlay.LabelRegistry;
import io.graphml.input.DeserializationContext;

/**
 * Configuration handler that registers a copy of the default configuration
 * under a configuration name that is not registered yet.
 */
class ConfigurationFallbackHandler implements LabelConfigurationHandler {
    private final GraphMLHandler handler;

    ConfigurationFallbackHandler(GraphMLHandler handler) {
        this.handler = handler;
    }

    public void handle(CanvasLabel label, Node node, DeserializationContext context) {
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            Element e = (Element) node;
            // DOM getAttribute returns an empty string for a missing attribute, so the length
            // check skips labels without a configuration.
            String configuration = e.getAttribute("configuration");

            if (configuration.length() > 0) {
                LabelRegistry configurationModel = CanvasLabel.getRegistry();

                // Only unknown names get a copy of the defaults. After registration, later labels
                // with the same name find it, so the copy is made once per name.
                if (!configurationModel.getConfigurationNames().contains(configuration)) {
                    // configuration does not exist, fall back to default configuration
                    Logger.log("Configuration " + configuration + " not found, substituting default configuration");
                    configurationModel.register(configuration, configurationModel.copyDefaults());
                    label.setModelName(configuration);
                }
            }
        }
    }
}
