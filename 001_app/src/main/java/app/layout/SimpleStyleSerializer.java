/*
 * Writes a PainterStyle value into GraphML output while data is bound. It resolves the node's
 * ConnectionEnd from the event scope, adds a style attribute, writes stroke and color keys for
 * both the normal and the selected state, and then opens a scope. Events whose value is not a
 * PainterStyle are left unconsumed for other listeners. writeLineStyle writes the line type name
 * and width, and adds cap, join, miter limit, dash phase and dash pattern only for custom strokes.
 */
package app.layout;

import app.graph.Node;
import app.graphml.realizer.ElementUtil;
import app.graphml.writer.BindingEvent;
import app.graphml.writer.BindingListener;
import app.graphml.writer.XmlWriteFailure;
import app.graphml.writer.XmlWriter;
import app.overlay.ConnectionEnd;
import app.overlay.EditableValue;
import app.overlay.Strokes;

public class SimpleStyleSerializer
  implements BindingListener
{
  private static final String STYLE_NAME = "SimpleStyle";

  /**
   * Expects the context's root value to be a Node and its scope an EditableValue. Stroke results
   * are cast to Strokes, each stroke is written only when non-null, and each color is written only
   * when its hex conversion is non-null.
   */
  public void onEvent(BindingEvent event)
    throws XmlWriteFailure
  {
    Object value = event.getValue();
    if ((value instanceof PainterStyle)) {
      PainterStyle style = (PainterStyle)value;
      XmlWriter writer = event.getTarget();
      Node source = (Node)event.getContext().getRootValue();
      ConnectionEnd endPoint = ((EditableValue)event.getContext().getScope()).getEndFor(source);
      writer.addAttribute(STYLE_NAME, "http://www.yworks.com/xml/graphml");
      Strokes border = (Strokes)style.getBorderStroke(endPoint);
      if (border != null) {
        writeLineStyle(writer, border, "borderLine");
      }
      String borderColor = ElementUtil.toHexString(style.getFillColor(endPoint));
      if (borderColor != null) {
        writer.addKeyValue("borderLineColor", borderColor);
      }
      String fillColor = ElementUtil.toHexString(style.getBorderColor(endPoint));
      if (fillColor != null) {
        writer.addKeyValue("borderFillColor", fillColor);
      }
      Strokes innerBorder = (Strokes)style.getSelectedBorderStroke(endPoint);
      if (innerBorder != null) {
        writeLineStyle(writer, innerBorder, "line");
      }
      String lineColor = ElementUtil.toHexString(style.getSelectedFillColor(endPoint));
      if (lineColor != null) {
        writer.addKeyValue("lineColor", lineColor);
      }
      String fillColorKey = ElementUtil.toHexString(style.getSelectedBorderColor(endPoint));
      if (fillColorKey != null) {
        writer.addKeyValue("fillColor", fillColorKey);
      }
      // The scope opens only after every attribute and key is written; consuming the event marks
      // it as handled.
      writer.beginScope();
      event.setConsumed(true);
    }
  }

  private static void writeLineStyle(XmlWriter writer, Strokes borderStroke, String prefix)
  {
    int guard = ClusterShape.flowGuard;
    byte type = borderStroke.getLineType();
    writer.addKeyValue(prefix + "Type", lineTypeName(type));
    writer.addKeyValue(prefix + "Width", Float.toString(borderStroke.getLineWidth()));
    // only custom strokes carry the full stroke details
    if (type == 127) {
      writer.addLong(prefix + "Cap", borderStroke.getEndCap());
      writer.addLong(prefix + "Join", borderStroke.getLineJoin());
      writer.addDouble(prefix + "MiterLimit", borderStroke.getMiterLimit());
      writer.addDouble(prefix + "DashPhase", borderStroke.getDashPhase());
      float[] dasharray = borderStroke.getDashArray();
      if ((dasharray != null) && (dasharray.length > 0)) {
        // Dash entries are joined with a comma and a space, so the array {4.0, 2.0} becomes "4.0,
        // 2.0".
        StringBuffer buffer = new StringBuffer();
        String delimiter = "";
        for (int i = 0; i < dasharray.length; i++) {
          buffer.append(delimiter).append(dasharray[i]);
          delimiter = ", ";
          if (guard != 0) return; if (guard != 0) {
            break;
          }
        }
        writer.addKeyValue(prefix + "Dash", buffer.toString());
      }
    }
  }

  /**
   * Maps stroke type codes to names; 127 gives custom, while 0 and any unlisted code fall back to
   * line.
   */
  private static String lineTypeName(byte type) {
    switch (type)
    {
    case 127:
      return "custom";
    case 2:
      return "dotted";
    case 3:
      return "dashed_dotted";
    case 1:
      return "dashed";
    case 0:
    }
    return "line";
  }
}
