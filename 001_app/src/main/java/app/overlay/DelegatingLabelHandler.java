/*
 * Exposes a DefaultPositioner through the LabelProvider, LabelPlacement and Toggleable interfaces
 * by forwarding every call unchanged to one private instance. Bounds, drawing, placement, hit
 * testing and the enabled flag therefore all come from that delegate.
 */
package app.overlay;

import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import app.geom.DoubleRect;

public class DelegatingLabelHandler implements LabelProvider,
  LabelPlacement, Toggleable
{
 /**
  * Created with the handler and never replaced, so setEnabled acts on the same object that draws
  * and places the labels.
  */
 private final DefaultPositioner delegate = new DefaultPositioner();

 public void computeBounds(ModelElement element, Rectangle2D box)
 {
  delegate.computeBounds(element, box);
 }

 public void drawNode(ModelElement element, Graphics2D g)
 {
  delegate.drawNode(element, g);
 }

 public void drawOuterBox(ModelElement element, Graphics2D g, double x0, double y0, double width,
                          double height)
 {
  delegate.drawOuterBox(element, g, x0, y0, width, height);
 }

 public void drawInnerBox(ModelElement element, Graphics2D g, double x0, double y0, double width,
                          double height)
 {
  delegate.drawInnerBox(element, g, x0, y0, width, height);
 }

 public DoubleRect getLabelBounds(ModelElement element)
 {
  return (delegate.getLabelBounds(element));
 }

 public DoubleRect getOutline(ModelElement element)
 {
  return (delegate.getOutline(element));
 }

 public void placeLabel(ModelElement element, FontRenderContext frc)
 {
  delegate.placeLabel(element, frc);
 }

 public boolean containsPoint(ModelElement element, double x, double y)
 {
  return (delegate.containsPoint(element, x, y));
 }

 public boolean isEnabled()
 {
  return (delegate.isEnabled());
 }

 public void setEnabled(boolean value)
 {
  delegate.setEnabled(value);
 }
}
