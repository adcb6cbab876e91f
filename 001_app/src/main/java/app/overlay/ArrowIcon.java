package app.overlay;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.Icon;

class ArrowIcon implements Icon
{
 private final byte direction;
 private final app.overlay.ZoomController zoomController;

/**
  * Constructs an arrow icon for the specified zoom controller and
  * direction.
  *
  * @param zoom      the zoom controller
  * @param direction 2 for south, 4 for east, 8 for west; any other
  *                  value paints a north arrow
  */
 ArrowIcon(app.overlay.ZoomController zoom, byte direction)
 {
  this.zoomController = zoom;
  this.direction = direction;
 }

 public void paintIcon(Component c,
                       Graphics g,
                       int x, int y)
 {
     boolean shortcut = ConnectionEnd.enabled;
  // Draws on a copy so the color and antialiasing hint do not leak into the caller's Graphics;
  // dispose below releases the copy.
  g = g.create();

  // Paint white background
  g.setColor(Color.white);
  // Fills the 14x14 interior of the 16x16 icon and leaves a one-pixel border unpainted.
  g.fillRect(x + 1, y + 1, 14, 14);

  g.setColor(Color.black);
  ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                 RenderingHints.VALUE_ANTIALIAS_ON);

  Polygon arrow = new Polygon();
  // Each direction ends the polygon unless the shortcut flag is set
  switch (direction)
  {
   // Triangle vertices are offsets within the 16x16 icon, with the tip at the edge the arrow
   // points to: north (8,2), east (14,8), south (8,14), west (2,8).
   default :
   arrow.addPoint(x + 4, y + 12);
   arrow.addPoint(x + 12, y + 12);
   arrow.addPoint(x + 8, y + 2);
   if (!shortcut)
    break;
  case 4 :
   arrow.addPoint(x + 4, y + 4);
   arrow.addPoint(x + 4, y + 12);
   arrow.addPoint(x + 14, y + 8);
   if (!shortcut)
    break;
   case 2 :
   arrow.addPoint(x + 4, y + 4);
   arrow.addPoint(x + 12, y + 4);
   arrow.addPoint(x + 8, y + 14);
   if (!shortcut)
    break;
  case 8:
   arrow.addPoint(x + 12, y + 4);
   arrow.addPoint(x + 12, y + 12);
   arrow.addPoint(x + 2, y + 8);
   break;
  };

  g.fillPolygon(arrow);
  g.dispose();
 }

 public int getIconWidth()
 {
  return 16;
 }

 public int getIconHeight()
 {
  return 16;
 }
}
