/*
 * Base for type-keyed property deserializers that start disabled and match elements whose type
 * attribute equals the subclass's getTypeName. readValue finds the first child element and passes
 * it, with the context's current NodePort value, to the subclass's parseNode, then returns that
 * same object. assignValue and applyCurrentValue do nothing, so the result exists only as changes
 * to that NodePort.
 */
package app.graphml.realizer;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import io.graphml.input.AbstractPropertyDeserializer;
import io.graphml.input.DeserializationContext;
import io.graphml.input.DeserializationException;
import io.graphml.input.HandlerKey;
import app.graph.Switches;
import app.overlay.NodePort;

public abstract class TypeMatchingSerializer extends AbstractPropertyDeserializer {
   protected TypeMatchingSerializer() {
      super(HandlerKey.TYPE);
      // Starts disabled, and nothing in this class enables it.
      this.setEnabled(false);
   }

   /**
    * Attribute names are lower-cased before comparison, so letter case in the type attribute's
    * name is ignored. If several attributes match, the last one's value wins. With Switches.active
    * set, the answer is only whether the first attribute is the type attribute. An element with no
    * attributes gives false either way.
    */
   public boolean matchesType(Element element) {
      boolean flag = Switches.active;
      NamedNodeMap nodeMap = element.getAttributes();
      String typeName = null;

      boolean matches;
      for(int i = 0; i < nodeMap.getLength(); ++i) {
         Node nextAttr = nodeMap.item(i);
         String lowercase = nextAttr.getNodeName().toLowerCase();
         boolean propertyType = "yfiles.type".equals(lowercase);
         if(flag) {
            matches = propertyType;
            return matches;
         }

         if(propertyType) {
            typeName = nextAttr.getNodeValue();
         }

         if(flag) {
            break;
         }
      }

      if(typeName != null && this.getTypeName().equals(typeName)) {
         matches = true;
      } else {
         matches = false;
      }

      return matches;
   }

   protected void assignValue(DeserializationContext context, Object parentObject, Object value) throws DeserializationException {
   }

   public void applyCurrentValue(DeserializationContext context) throws DeserializationException {
   }

   protected abstract String getTypeName();

   /**
    * Returns the result for the first element child, skipping text and comment nodes. It returns
    * null when there is no element child, or when Switches.active is set and the first child is
    * not an element.
    */
   protected Object readValue(DeserializationContext context, Node node) throws DeserializationException {
      boolean flag = Switches.active;
      NodeList childNodes = node.getChildNodes();
      if(childNodes != null) {
         for(int i = 0; i < childNodes.getLength(); ++i) {
            Node nextNode = childNodes.item(i);

            try {
               if(nextNode.getNodeType() == 1) {
                  return this.createFromNode(context, nextNode);
               }
            } catch (DeserializationException e) {
               throw e;
            }

            if(flag) {
               break;
            }
         }
      }

      return null;
   }

   protected abstract void parseNode(NodePort value, Node node, DeserializationContext context) throws DeserializationException;

   private Object createFromNode(DeserializationContext context, Node node) throws DeserializationException {
      // The context's current value must be a NodePort, or the cast throws ClassCastException.
      NodePort value = (NodePort)context.getValue();
      this.parseNode(value, node, context);
      return value;
   }
}
