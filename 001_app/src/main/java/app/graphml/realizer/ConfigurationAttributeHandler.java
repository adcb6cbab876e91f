/*
 * Handles a configuration attribute on an element node during deserialization. When the attribute
 * names a profile that the shared registry lacks, it logs a warning, registers a default profile
 * under that name and sets the holder to it. Names that are already registered, and absent or
 * blank attributes, leave the holder and the registry untouched.
 */
package app.graphml.realizer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import app.config.Logger;
import io.graphml.input.DeserializationContext;
import app.overlay.ProfileOwner;
import app.overlay.ProfileRegistry;

class ConfigurationAttributeHandler implements ConfigurationHandler {
   private final GraphMLHandler owner;

   ConfigurationAttributeHandler(GraphMLHandler owner) {
      this.owner = owner;
   }

   public void applyConfiguration(Node node, ProfileOwner holder, DeserializationContext context) {
      // Node type 1 is a DOM element node, so other node kinds are ignored.
      if(node.getNodeType() == 1) {
         Element element = (Element)node;
         String name = element.getAttribute("configuration");
         if(name.length() > 0) {
            ProfileRegistry registry = ProfileOwner.getProfileRegistry();
            if(!registry.getProfileNames().contains(name)) {
               Logger.warn((new StringBuffer()).append("Configuration ").append(name).append(" not found, substituting default configuration").toString());
               registry.register(name, registry.buildDefaults());
               holder.setConfiguration(name);
            }
         }

      }
   }
}
