package graphml.edge;

import java.io.IOException;

import app.overlay.CanvasLabel;
import app.overlay.NodeElement;
import io.graphml.GmlFormat;

/**
 * Writes the LabelGraphics list of a node label: its text, font, colours, and where it is.
 */
public class LabelWriter implements ObjectWriter {
   public void write(Object object, GmlOutput out) throws IOException {
      CanvasLabel l = (CanvasLabel) object;
      out.writeAttribute("text", l.getText());
      if (l.getTextColor() != null)
         out.writeAttribute("color", GmlFormat.colorToHex(l.getTextColor()));
      out.writeNumberAttribute("fontSize", l.getFont().getSize());
      out.writeAttribute("fontStyle", fontStyle(l.getFontStyle()));
      out.writeAttribute("fontName", l.getFont().getName());
      if (l.getBackgroundColor() != null)
         out.writeAttribute("fill", GmlFormat.colorToHex(l.getBackgroundColor()));
      if (l.getLineColor() != null)
         out.writeAttribute("outline", GmlFormat.colorToHex(l.getLineColor()));
      if (!l.isVisible())
         out.writeAttribute("visible", false);
      byte p = l.getPosition();
      if (p == NodeElement.POSITION_ANYWHERE) {
         out.writeAttribute("anchor", "free");
         out.writeNumberAttribute("x", l.getFrame().x - l.getHost().getX());
         out.writeNumberAttribute("y", l.getFrame().y - l.getHost().getY());
      } else {
         out.writeAttribute("anchor", NodeLabelCodes.positionName(p));
      }
   }

   static String fontStyle(int style) {
      switch (style) {
         case java.awt.Font.BOLD: return "bold";
         case java.awt.Font.ITALIC: return "italic";
         case java.awt.Font.BOLD | java.awt.Font.ITALIC: return "bolditalic";
         default: return "plain";
      }
   }
}
