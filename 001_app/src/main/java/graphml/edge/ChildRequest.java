package graphml.edge;

import java.io.IOException;

import app.overlay.EdgeLabel;
import io.graphml.GmlFormat;

/**
 * Writes the LabelGraphics list of an edge label: its text, font, colour, and its place along
 * the edge (model, position, ratio and distance).
 */
public class ChildRequest implements ObjectWriter {
   public void write(Object object, GmlOutput out) throws IOException {
      EdgeLabel l = (EdgeLabel) object;
      out.writeAttribute("text", l.getText());
      if (l.getTextColor() != null)
         out.writeAttribute("color", GmlFormat.colorToHex(l.getTextColor()));
      out.writeNumberAttribute("fontSize", l.getFont().getSize());
      out.writeAttribute("fontStyle", LabelWriter.fontStyle(l.getFontStyle()));
      out.writeAttribute("fontName", l.getFont().getName());
      out.writeNumberAttribute("model", (int) l.getModel());
      out.writeNumberAttribute("position", (int) l.getLabelPosition());
      out.writeNumberAttribute("ratio", l.getRatio());
      out.writeNumberAttribute("distance", l.getDistance());
      if (!l.isVisible())
         out.writeAttribute("visible", false);
   }
}
