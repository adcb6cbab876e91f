/*
 * Applies a portgraphics element's required configuration and optional selected flag to a
 * PortGraphics.
 */
package app.graphml.realizer;

import org.w3c.dom.Node;

import app.overlay.PortGraphics;
import io.graphml.input.DeserializationContext;
import io.graphml.input.DeserializationException;

/**
 * Reads a {@link PortGraphics} from a graphml portgraphics element.
 */
public class PortGraphicsParser extends GraphicsElementParser {

  public String getConfigurationName() {
    return "portgraphics";
  }

  public void applyConfiguration(PortGraphics pgs, Node el, DeserializationContext dctx)
      throws DeserializationException {
    Node configurationNode = el.getAttributes().getNamedItem("configuration");
    if (configurationNode == null) {
      throw new DeserializationException("Missing attribute configuration for element Graphics.");
    }
    // setConfiguration signals an unknown name with IllegalArgumentException; a
    // ConfigurationHandler bound in the context then applies the element instead, and without one
    // parsing fails with the cause attached.
    try {
      pgs.setConfiguration(configurationNode.getNodeValue());
    } catch (IllegalArgumentException e) {
      /*
       * Unknown configuration.
       */
      ConfigurationHandler ppm = (ConfigurationHandler) dctx.getBinding(ConfigurationHandler.class);
      if (ppm == null) {
        throw new DeserializationException("Unknown configuration " +
                                    configurationNode.getNodeValue(), e);
      }
      ppm.applyConfiguration(pgs, el, dctx);
    }
    // Selection is read after either path; Boolean.valueOf turns any text but a case-insensitive
    // "true" into false, and a missing attribute leaves the flag unchanged.
    Node selectNode = el.getAttributes().getNamedItem("selected");
    if (selectNode != null) {
      pgs.setSelected(Boolean.valueOf(selectNode.getNodeValue()).booleanValue());
    }
  }
}
