package graphml.edge;

import java.io.IOException;

import app.overlay.ConnectionEnd;
import app.overlay.NodeRealizer;
import io.graphml.GmlFormat;

/**
 * Writes the graphics list of a node: its centre, size, shape, fill and outline.
 */
public class GraphicsWriter implements ObjectWriter {
   public void write(Object object, GmlOutput out) throws IOException {
      ConnectionEnd ce = (ConnectionEnd) object;
      out.writeNumberAttribute("x", ce.getCenterX());
      out.writeNumberAttribute("y", ce.getCenterY());
      out.writeNumberAttribute("w", ce.getWidth());
      out.writeNumberAttribute("h", ce.getHeight());
      if (ce instanceof NodeRealizer)
         out.writeAttribute("type", NodeRealizer.shapeName(((NodeRealizer) ce).getShapeType()));
      if (ce.getFillColor() != null)
         out.writeAttribute("fill", GmlFormat.colorToHex(ce.getFillColor()));
      if (ce.getFillColor2() != null)
         out.writeAttribute("fill2", GmlFormat.colorToHex(ce.getFillColor2()));
      if (ce.getLineColor() != null)
         out.writeAttribute("outline", GmlFormat.colorToHex(ce.getLineColor()));
      else
         out.writeAttribute("hasOutline", false);
      if (ce.getLineType() != null && ce.getLineType().getLineWidth() != 1f)
         out.writeNumberAttribute("outlineWidth", (int) ce.getLineType().getLineWidth());
   }
}
