package graphml.edge;

import app.config.ClassLookup;
import app.config.Logger;
import app.overlay.ProfileOwner;

/**
 * Reads the styleproperties list of a configured edge: each property has a name and a value
 * written with the converter of its class; the values are set on the edge's realizer.
 */
public class StyleHandler extends ElementHandler {
   private final EdgeGraphicsHandler owner;
   private final java.util.List properties = new java.util.ArrayList();
   private final ElementHandler property = new ElementHandler();

   public StyleHandler(EdgeGraphicsHandler owner) {
      this.owner = owner;
      addChild("property", property);
   }

   public void childCompleted(ElementHandler child) {
      if (child == property)
         properties.add(new java.util.HashMap(property.getAttributes()));
   }

   /** Sets the properties read on the realizer. */
   public void setProfile(ProfileOwner profile) {
      for (int i = 0; i < properties.size(); i++) {
         java.util.Map p = (java.util.Map) properties.get(i);
         String name = (String) p.get("name");
         Object value = null;
         try {
            if (p.containsKey("valueClass") && p.containsKey("value")) {
               Class type = Class.forName(NodeBox.toClassName(String.valueOf(p.get("valueClass"))));
               value = ClassLookup.get().deserialize(String.valueOf(p.get("value")), type);
            } else if (p.containsKey("binaryValue")) {
               value = NodeBox.getInstance().decode(String.valueOf(p.get("binaryValue")));
            }
         } catch (Exception e) {
            Logger.log("Could not read style property " + name + ": " + e);
            continue;
         }
         profile.setStyleProperty(name, value);
      }
   }
}
