/*
 * Places canvas labels: it clears the dirty flag, has the shared placer position the label by its
 * code, then may take the host's coordinates before setting the location.
 */
package app.overlay;

import java.awt.font.FontRenderContext;

final class CropHandler implements LabelPlacement
{
 public void placeLabel(ModelElement element, FontRenderContext frc)
 {
  boolean extraChecks = ConnectionEnd.enabled;

  if (element instanceof CanvasLabel)
  {
   CanvasLabel label = (CanvasLabel) element;
   label.dirty = false;
   MoveHandler.placer.place(element, frc, label.positionCode);

   double gx = label.x, gy = label.y;
   // the position code selects which coordinates are taken from the host node
   switch (label.positionCode)
   {
    // Without extraChecks, 4 keeps the placer's point, 2 takes the host y, 3 takes both and 1
    // takes the x; with it, each case falls through and ends with both host coordinates when a
    // host exists.
    case 4:
    if (!extraChecks) break;
    case 2:
    {
     ConnectionEnd host = label.getHost();
     if (host == null) break;
     gy = host.getY();
     if (!extraChecks) break;
    }
    case 3:
    {
     ConnectionEnd host = label.getHost();
     if (host == null) break;
     gx = host.getX();
     gy = host.getY();
     if (!extraChecks) break;
    }
    case 1:
    {
     ConnectionEnd host = label.getHost();
     if (host != null) { gx = host.getX(); }
    }
   }

   label.setLocation(gx, gy);
  }
 }

 public boolean containsPoint(ModelElement element, double x, double y)
 {
  return element.getShape().contains(x, y, 0);
 }

}
