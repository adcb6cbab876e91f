/*
 * Deserialization listener that turns two element kinds from one XML namespace into label-model
 * objects: the model element becomes a DistancePosition, and the parameter element becomes a Quad
 * of eight doubles. Every attribute is optional. A missing or non-numeric value falls back to a
 * default instead of raising an error, so partly malformed input still yields an object.
 */
package app.graphml.realizer;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import io.graphml.input.DeserializationContext;
import io.graphml.input.DeserializationRequest;
import io.graphml.input.DeserializationException;
import io.graphml.input.DeserializeListener;
import app.graph.Switches;
import app.overlay.DistancePosition;
import app.overlay.Quad;

public class SmartNodeLabelModelParser implements DeserializeListener {
   /**
    * Reads only the distance attribute. For example, distance="4.5" gives 4.5, while a missing
    * value or a non-numeric one such as "far" gives 0.0.
    */
   protected Object parseDistanceModel(Node node, DeserializationContext context) {
      NamedNodeMap attributes = node.getAttributes();
      Node distanceNode = attributes.getNamedItem("distance");
      double distance = 0.0D;
      if(distanceNode != null) {
         try {
            distance = Double.parseDouble(distanceNode.getNodeValue());
         } catch (NumberFormatException e) {
            distance = 0.0D;
         }
      }

      return new DistancePosition(distance);
   }

   /**
    * Reads all eight attributes the same way and passes them to Quad in this order: node ratios,
    * label ratios, offsets, then the up vector.
    */
   protected Object parseLabelModelParameter(Node node, DeserializationContext context) {
      NamedNodeMap attributes = node.getAttributes();
      Node xNode = attributes.getNamedItem("nodeRatioX");
      double nodeRatioX = 0.0D;
      if(xNode != null) {
         try {
            nodeRatioX = Double.parseDouble(xNode.getNodeValue());
         } catch (NumberFormatException e) {
            nodeRatioX = 0.0D;
         }
      }

      Node yNode = attributes.getNamedItem("nodeRatioY");
      double nodeRatioY = 0.0D;
      if(yNode != null) {
         try {
            nodeRatioY = Double.parseDouble(yNode.getNodeValue());
         } catch (NumberFormatException e) {
            nodeRatioY = 0.0D;
         }
      }

      Node lxNode = attributes.getNamedItem("labelRatioX");
      double labelRatioX = 0.0D;
      if(lxNode != null) {
         try {
            labelRatioX = Double.parseDouble(lxNode.getNodeValue());
         } catch (NumberFormatException e) {
            labelRatioX = 0.0D;
         }
      }

      Node lyNode = attributes.getNamedItem("labelRatioY");
      double labelRatioY = 0.0D;
      if(lyNode != null) {
         try {
            labelRatioY = Double.parseDouble(lyNode.getNodeValue());
         } catch (NumberFormatException e) {
            labelRatioY = 0.0D;
         }
      }

      Node oxNode = attributes.getNamedItem("offsetX");
      double offsetX = 0.0D;
      if(oxNode != null) {
         try {
            offsetX = Double.parseDouble(oxNode.getNodeValue());
         } catch (NumberFormatException e) {
            offsetX = 0.0D;
         }
      }

      Node oyNode = attributes.getNamedItem("offsetY");
      double offsetY = 0.0D;
      if(oyNode != null) {
         try {
            offsetY = Double.parseDouble(oyNode.getNodeValue());
         } catch (NumberFormatException e) {
            offsetY = 0.0D;
         }
      }

      Node uxNode = attributes.getNamedItem("upX");
      double upX = 0.0D;
      if(uxNode != null) {
         try {
            upX = Double.parseDouble(uxNode.getNodeValue());
         } catch (NumberFormatException e) {
            upX = 0.0D;
         }
      }

      Node uyNode = attributes.getNamedItem("upY");
      // upY is the only attribute that defaults to -1.0, so an element with no attributes yields
      // all zeros with an up vector of (0, -1).
      double upY = -1.0D;
      if(uyNode != null) {
         try {
            upY = Double.parseDouble(uyNode.getNodeValue());
         } catch (NumberFormatException e) {
            upY = -1.0D;
         }
      }

      return new Quad(nodeRatioX, nodeRatioY, labelRatioX, labelRatioY, offsetX, offsetY, upX, upY);
   }

   /**
    * Acts only on element nodes (type 1) in the expected namespace; any other node leaves the
    * request's result unset.
    */
   public void handleDeserialize(DeserializationRequest context) throws DeserializationException {
      Node node = context.getNode();
      if(node.getNodeType() == 1 && "http://www.yworks.com/xml/graphml".equals(node.getNamespaceURI())) {
         String nodeName = node.getLocalName();
         if("SmartNodeLabelModel".equals(nodeName)) {
            context.setResult(this.parseDistanceModel(node, context.getContext()));
            // When Switches.active is false, a model element returns right after setting its
            // result. When it is true, the name is also tested against the parameter name, which
            // cannot equal it, so the outcome is the same.
            if(!Switches.active) {
               return;
            }
         }

         if("SmartNodeLabelModelParameter".equals(nodeName)) {
            context.setResult(this.parseLabelModelParameter(node, context.getContext()));
         }

      }
   }
}
