/*
 * Writes a rotated discrete edge label model, or one of its parameters, as a GraphML element and
 * marks the binding event consumed. onEvent picks the writer method by the value's type. A
 * parameter stores its position as a name that is mapped from a single-bit index.
 */
package app.graphml.realizer;

import app.overlay.ConnectionEnd;
import app.layout2.IndexHolder;
import app.layout2.RotatedDiscreteEdgeLabelModel;
import app.graphml.writer.BindingEvent;
import app.graphml.writer.BindingListener;
import app.graphml.writer.WriteScope;
import app.graphml.writer.WriteException;
import app.graphml.writer.XmlWriter;

public class RotatedEdgeLabelWriter implements BindingListener {
   public void onEvent(BindingEvent e) throws WriteException {
      Object value = e.getValue();
      // A model value is written and the method returns. Only when ConnectionEnd.flag is set does
      // it go on to test for the parameter type as well.
      if(value instanceof RotatedDiscreteEdgeLabelModel) {
         this.writeRotatedDiscreteEdgeLabelModel((RotatedDiscreteEdgeLabelModel)value, e.getTarget(), e.getContext());
         e.setConsumed(true);
         if(!ConnectionEnd.flag) {
            return;
         }
      }

      if(value instanceof IndexHolder) {
         this.writeRotatedDiscreteEdgeLabelModelParameter((IndexHolder)value, e.getTarget(), e.getContext());
         e.setConsumed(true);
      }

   }

   protected void writeRotatedDiscreteEdgeLabelModelParameter(IndexHolder parameter, XmlWriter writer, WriteScope context) {
      writer.addAttribute("RotatedDiscreteEdgeLabelModelParameter", "http://www.yworks.com/xml/graphml");
      writer.addKeyValue("position", positionName(parameter.getIndex()));
      writer.beginScope();
   }

   /**
    * Each position is one bit, from 1 through 256. An index with several bits or none, such as 3,
    * matches no case and is written as its decimal text "3".
    */
   private static String positionName(int position) {
      switch(position) {
      case 1:
         return "shead";
      case 2:
         return "head";
      case 4:
         return "thead";
      case 8:
         return "stail";
      case 16:
         return "tail";
      case 32:
         return "ttail";
      case 64:
         return "scenter";
      case 128:
         return "center";
      case 256:
         return "tcenter";
      default:
         return Integer.toString(position);
      }
   }

   protected void writeRotatedDiscreteEdgeLabelModel(RotatedDiscreteEdgeLabelModel model, XmlWriter writer, WriteScope context) {
      writer.addAttribute("RotatedDiscreteEdgeLabelModel", "http://www.yworks.com/xml/graphml");
      writer.addDouble("angle", model.getAngle());
      writer.addBoolean("autoRotationEnabled", model.isAutoRotationEnabled());
      // autoFlippingEnabled is written only when true, while autoRotationEnabled is always
      // written.
      if(model.isAutoFlippingEnabled()) {
         writer.addBoolean("autoFlippingEnabled", true);
      }

      writer.addLong("candidateMask", model.getCandidateMask());
      writer.addDouble("distance", model.getDistance());
      writer.addBoolean("positionRelativeToSegment", model.isPositionRelativeToSegment());
      writer.beginScope();
   }
}
