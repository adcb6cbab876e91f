/*
 * Adapts a LabelProvider to the AbstractLabelPainter base. The outline and label bounds come from
 * the wrapped provider and pass through transformBounds, while the two box-drawing calls go
 * straight to the provider with their arguments unchanged.
 */
package app.overlay;

import java.awt.Graphics2D;

import app.geom.DoubleRect;

class LabelPainterAdapter extends AbstractLabelPainter
{
 private final LabelProvider painter;

 LabelPainterAdapter(LabelProvider painter) { this.painter = painter; }

 public DoubleRect getOutline(ModelElement element)
 {
  return transformBounds(element, painter.getOutline(element));
 }

 public DoubleRect getLabelBounds(ModelElement element)
 {
  return transformBounds(element, painter.getLabelBounds(element));
 }

 public void drawInnerBox(ModelElement element, Graphics2D g, double x0, double y0, double width,
                      double height)
 {
  painter.drawInnerBox(element, g, x0, y0, width, height);
 }

 public void drawOuterBox(ModelElement element, Graphics2D g, double xt, double yt, double width,
                          double height)
 {
  painter.drawOuterBox(element, g, xt, yt, width, height);
 }
}
