/*
 * Writes rotated slider edge label models and their parameters as GraphML. onEvent picks the
 * writer by the value's type and marks the event consumed, leaving other values for other
 * listeners. Each writer adds its named attributes first and then opens a scope.
 */
package app.graphml.realizer;

import app.graphml.writer.BindingEvent;
import app.graphml.writer.BindingListener;
import app.graphml.writer.WriteScope;
import app.graphml.writer.WriteException;
import app.graphml.writer.XmlWriter;
import app.layout2.LayeredKind;
import app.layout2.NodeSpec;

public class RotatedSliderModelWriter implements BindingListener {

  public void onEvent(BindingEvent e) throws WriteException {
    Object value = e.getValue();
    if (value instanceof LayeredKind) {
      writeRotatedSliderModel(((LayeredKind)value), e.getTarget(), e.getContext());
      e.setConsumed(true);
    }
    else if (value instanceof NodeSpec) {
      writeSliderParameter((NodeSpec)value, e.getTarget(), e.getContext());
      e.setConsumed(true);
    }
  }

  protected void writeSliderParameter(NodeSpec unode, XmlWriter writer, WriteScope ctx) {
    writer.addAttribute("RotatedSliderEdgeLabelModelParameter", "http://www.yworks.com/xml/graphml");
    // Weight, rank and the locked flag are stored as ratio, segment and invertingSign.
    writer.addDouble("ratio", unode.getWeight());
    writer.addLong("segment", unode.getRank());
    writer.addBoolean("invertingSign", unode.isLocked());
    writer.beginScope();
  }

  protected void writeRotatedSliderModel(LayeredKind model, XmlWriter writer, WriteScope ctx) {
    writer.addAttribute("RotatedSliderEdgeLabelModel", "http://www.yworks.com/xml/graphml");
    writer.addDouble("angle", model.getAngle());
    writer.addBoolean("autoRotationEnabled", model.isAutoRotationEnabled());
    // Written only when true, so a missing entry stands for false.
    if (model.isAutoFlippingEnabled()) {
      writer.addBoolean("autoFlippingEnabled", true);
    }
    writer.addDouble("distance", model.getDistance());
    writer.addBoolean("distanceRelativeToEdge", model.isDistanceRelativeToEdge());
    writer.addKeyValue("mode", sliderTypeName(model.getMode()));
    writer.beginScope();
  }

  /**
   * Modes 0, 1 and 2 map to names; any other value is written as its decimal text, so mode 5
   * becomes "5".
   */
  private static String sliderTypeName(byte mode) {
    switch (mode) {
      case 1:
        return "side_slider";
      case 0:
        return "center_slider";
      case 2:
        return "single_side_slider";
      default:
        return Byte.toString(mode);
    }
  }
}
