/*
 * Reads an edge label's configuration attribute, and when the name is not registered, logs a
 * warning, registers a copy of the default configuration under that name, and assigns it to the
 * label.
 */
package app.graphml.realizer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import app.config.Logger;
import io.graphml.input.DeserializationContext;
import app.overlay.EdgeLabel;
import app.overlay.LabelRegistry;

class EdgeConfigurationFallbackHandler implements RealizerParser {
  private final GraphMLHandler owner;

  EdgeConfigurationFallbackHandler(GraphMLHandler owner) {
    this.owner = owner;
  }

  public void parse(EdgeLabel label, Node xml, DeserializationContext context) {
    // Node type 1 is the DOM element node type; other node types are ignored.
    if (xml.getNodeType() == 1) {
      Element e = (Element) xml;
      String config = e.getAttribute("configuration");
      // An absent or empty attribute leaves the label's configuration unchanged.
      if (config.length() > 0) {
        LabelRegistry registry = EdgeLabel.getRegistry();
        // Known configuration names are left alone here.
        if (!registry.getConfigurationNames().contains(config)) {
          Logger.warn(("Configuration ") + (config) + (" not found, substituting default configuration"));
          registry.register(config, registry.copyDefaults());
          label.setConfiguration(config);
        }
      }
    }
  }
}
