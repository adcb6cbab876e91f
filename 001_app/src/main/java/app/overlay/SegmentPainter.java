/*
 * Paints a dashed line for a dragged stub between the offset mapped by the forward projection of
 * the owner's space and the same offset mapped by the inverse projection, then restores the solid
 * stroke.
 */
package app.overlay;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

class SegmentPainter implements Paintable
{
 private final DraggableStub owner;
 private final double deltaX, deltaY;

 SegmentPainter(DraggableStub owner, double deltaX, double deltaY)
 {
  this.owner = owner;
  this.deltaX = deltaX;
  this.deltaY = deltaY;
 }

 public void paint(Graphics2D g)
 {
  double x0 = Projector.forward(DraggableStub.getSpace(owner)).mapX(deltaX);
  double y0 = Projector.forward(DraggableStub.getSpace(owner)).mapY(deltaY);
  g.setStroke(StrokeFactory.dashedStroke);
  g.draw(new Line2D.Double(Projector.inverse(DraggableStub.getSpace(owner)).mapX(deltaX), Projector.inverse(DraggableStub.getSpace(owner)).mapY(deltaY),
    x0, y0));
  g.setStroke(StrokeFactory.solidStroke);
 }

 public Rectangle getBounds()
 {
  double x0 = Projector.forward(DraggableStub.getSpace(owner)).mapX(deltaX);
  double y0 = Projector.forward(DraggableStub.getSpace(owner)).mapY(deltaY);
  Rectangle2D.Double box = new Rectangle2D.Double(x0, y0, 0, 0);
  box.add(Projector.inverse(DraggableStub.getSpace(owner)).mapX(deltaX), Projector.inverse(DraggableStub.getSpace(owner)).mapY(deltaY));
  Rectangle out = box.getBounds();
  // Grown by 5 on each side to leave a margin around the line; for example, ends (10,20) and
  // (30,40) give x 5, y 15, width 30 and height 30.
  out.grow(5, 5);
  return out;
 }
}
