/*
 * Writes a smart edge label model, or one of its parameters, as a GraphML element and marks the
 * binding event consumed. A model contributes its default angle, default distance and rotation
 * flags. A parameter contributes segment, ratio, distance, side and angle. These parameter values
 * come from NodeLayout getters whose names differ from the attributes they fill.
 */
package app.graphml.realizer;

import app.overlay.ConnectionEnd;
import app.overlay.NodeLayout;
import app.overlay.RouteFactory;
import app.graphml.writer.BindingEvent;
import app.graphml.writer.BindingListener;
import app.graphml.writer.WriteScope;
import app.graphml.writer.WriteException;
import app.graphml.writer.XmlWriter;

public class SmartEdgeLabelWriter implements BindingListener {
   public void onEvent(BindingEvent e) throws WriteException {
      Object value = e.getValue();
      if(value instanceof RouteFactory) {
         this.writeSmartEdgeLabelModel((RouteFactory)value, e.getTarget(), e.getContext());
         e.setConsumed(true);
         if(!ConnectionEnd.flag) {
            return;
         }
      }

      if(value instanceof NodeLayout) {
         this.writeSmartEdgeLabelParameter((NodeLayout)value, e.getTarget(), e.getContext());
         e.setConsumed(true);
      }

   }

   protected void writeSmartEdgeLabelParameter(NodeLayout parameter, XmlWriter writer, WriteScope context) {
      writer.addAttribute("SmartEdgeLabelModelParameter", "http://www.yworks.com/xml/graphml");
      // The attributes are filled from NodeLayout as follows: index becomes segment, width becomes
      // ratio, height becomes distance, visibility becomes distanceToCenter and offset becomes
      // angle.
      writer.addLong("segment", parameter.getIndex());
      writer.addDouble("ratio", parameter.getWidth());
      writer.addDouble("distance", parameter.getHeight());
      writer.addBoolean("distanceToCenter", parameter.isVisible());
      writer.addKeyValue("position", positionName(parameter.getPosition()));
      writer.addDouble("angle", parameter.getOffset());
      writer.beginScope();
   }

   protected void writeSmartEdgeLabelModel(RouteFactory model, XmlWriter writer, WriteScope context) {
      writer.addAttribute("SmartEdgeLabelModel", "http://www.yworks.com/xml/graphml");
      writer.addDouble("defaultAngle", model.getDefaultAngle());
      writer.addDouble("defaultDistance", model.getDefaultDistance());
      writer.addBoolean("autoRotationEnabled", model.isAutoRotationEnabled());
      if(model.isAutoFlippingEnabled()) {
         writer.addBoolean("autoFlippingEnabled", true);
      }

      writer.beginScope();
   }

   /**
    * Codes 0, 1 and 2 name the center, right and left sides. Any other byte, such as 5, is written
    * as "5".
    */
   private static String positionName(byte position) {
      switch(position) {
      case 0:
         return "center";
      case 1:
         return "right";
      case 2:
         return "left";
      default:
         return Byte.toString(position);
      }
   }
}
