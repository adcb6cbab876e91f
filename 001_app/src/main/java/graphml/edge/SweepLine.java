package graphml.edge;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import app.overlay.EdgeLabel;
import app.overlay.ModelElement;
import io.graphml.GmlFormat;

/**
 * Reads the LabelGraphics list of a label: it keeps the attributes it read, and applies them to
 * a label.
 */
public class SweepLine extends ElementHandler {
   /** A copy of the attributes read. */
   public Object getValue() {
      return new HashMap(attributes);
   }

   public void clear() {
      attributes.clear();
   }

   /** Takes the given attributes as the ones read. */
   public void apply(Map values) {
      attributes.clear();
      attributes.putAll(values);
   }

   /** Sets text, font and colours of a label from the attributes read. */
   public void applyText(ModelElement l) {
      if (attributes.containsKey("text"))
         l.setText(getStringAttribute("text"));
      if (attributes.containsKey("color"))
         l.setTextColor(GmlFormat.hexToColor(getStringAttribute("color")));
      String name = attributes.containsKey("fontName") ? getStringAttribute("fontName") : l.getFont().getName();
      int size = getIntAttributeOr("fontSize", l.getFont().getSize());
      l.setFont(new Font(name, fontStyle(getStringAttribute("fontStyle")), size));
      if (attributes.containsKey("fill"))
         l.setBackgroundColor(GmlFormat.hexToColor(getStringAttribute("fill")));
      if (attributes.containsKey("outline"))
         l.setLineColor(GmlFormat.hexToColor(getStringAttribute("outline")));
      if (attributes.containsKey("visible"))
         l.setVisible(getBooleanAttribute("visible"));
   }

   /** Sets an edge label from the attributes read. */
   public void apply(EdgeLabel l) {
      applyText(l);
      if (attributes.containsKey("model"))
         l.setModel((byte) getIntAttribute("model"));
      if (attributes.containsKey("position"))
         l.setModelPosition((byte) getIntAttribute("position"));
      if (attributes.containsKey("ratio"))
         l.setRatio(getDoubleAttribute("ratio"));
      if (attributes.containsKey("distance"))
         l.setDistance(getDoubleAttribute("distance"));
   }

   static int fontStyle(String name) {
      if ("bold".equals(name))
         return Font.BOLD;
      if ("italic".equals(name))
         return Font.ITALIC;
      if ("bolditalic".equals(name))
         return Font.BOLD | Font.ITALIC;
      return Font.PLAIN;
   }
}
