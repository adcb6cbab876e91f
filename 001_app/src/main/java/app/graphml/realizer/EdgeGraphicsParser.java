/*
 * Reads an edge-graphics value from a GraphML data element and attaches it to the arc being read.
 * readValue deserializes the first element child into a class that is loaded by name and cached.
 * assignValue then passes that result and the context's current arc to the graph's attach method.
 * The deserializer starts out disabled.
 */
package app.graphml.realizer;

import app.overlay.ConnectionEnd;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.overlay.EditableValue;
import app.overlay.rz;
import app.graph.Arc;
import app.graph.Graph;
import io.graphml.input.AbstractPropertyDeserializer;
import io.graphml.input.DeserializationContext;
import io.graphml.input.DeserializationException;
import io.graphml.input.HandlerKey;

public class EdgeGraphicsParser extends AbstractPropertyDeserializer {
   static Class edgeGraphicsClass;

   public EdgeGraphicsParser() {
      super(HandlerKey.DEFAULT);
      this.setEnabled(false);
   }

   /**
    * Looks for an attribute whose lowercased name equals the type key, and returns true only if
    * its value is exactly "edgegraphics". The value check is case-sensitive, and an element with
    * no such attribute yields false. When ConnectionEnd.flag is set and attributes exist, the
    * result is just whether the first attribute is that key.
    */
   public boolean isEdgeGraphicsElement(Element e) {
      boolean flagCheck = ConnectionEnd.flag;
      NamedNodeMap attrs = e.getAttributes();
      String yType = null;

      for(int i = 0; i < attrs.getLength(); ++i) {
         Node item = attrs.item(i);
         boolean keyIsType = "yfiles.type".equals(item.getNodeName().toLowerCase());
         if(flagCheck) {
            return keyIsType;
         }

         if(keyIsType) {
            yType = item.getNodeValue();
         }

         if(flagCheck) {
            break;
         }
      }

      boolean matches;
      if(yType != null && "edgegraphics".equals(yType)) {
         matches = true;
      } else {
         matches = false;
      }

      return matches;
   }

   protected Object readValue(DeserializationContext context, Node n) throws DeserializationException {
      boolean flagCheck = ConnectionEnd.flag;
      NodeList children = n.getChildNodes();
      if(children != null) {
         // Text and comment children before the first element are skipped. Null comes back when
         // there is no element child at all.
         int i = 0;

         while(i < children.getLength()) {
            Node c = children.item(i);

            try {
               // the first element child holds the edge graphics
               if(c.getNodeType() == 1) {
                  Class valueType;
                  if(edgeGraphicsClass == null) {
                     valueType = edgeGraphicsClass = loadClass("z.F.rz");
                  } else {
                     valueType = edgeGraphicsClass;
                  }

                  return context.deserialize(context, c, valueType);
               }
            } catch(DeserializationException ex) {
               throw ex;
            }

            ++i;
            if(flagCheck) {
               break;
            }
         }
      }

      return null;
   }

   /**
    * Nothing happens unless the context's graph is an EditableValue and its current value is an
    * Arc. In that case value must be an rz, or the cast fails.
    */
   protected void assignValue(DeserializationContext context, Object node, Object value) {
      Graph graph = context.getGraph();
      Object edgegraphics = context.getValue();
      if(graph instanceof EditableValue && edgegraphics instanceof Arc) {
         ((EditableValue)graph).attach((Arc)edgegraphics, (rz)value);
      }

   }

   public void applyCurrentValue(DeserializationContext context) {
   }

   /**
    * Turns a missing class into the unchecked NoClassDefFoundError, so callers need no
    * checked-exception handling.
    */
   static Class loadClass(String type) {
      try {
         return Class.forName(type);
      } catch(ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
