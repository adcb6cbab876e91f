package app.overlay;

import java.awt.Graphics2D;

import app.geom.DoubleRect;

/**
 * The painter of a label configuration, looked up by its type: paints a label's box and content and
 * gives its bounds.
 */
public interface LabelProvider {
   void drawOuterBox(ModelElement label, Graphics2D g, double x, double y, double w, double h);

   void drawInnerBox(ModelElement label, Graphics2D g, double x, double y, double w, double h);

   DoubleRect getLabelBounds(ModelElement label);

   DoubleRect getOutline(ModelElement label);
}
