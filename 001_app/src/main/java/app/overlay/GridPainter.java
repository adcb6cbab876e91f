/*
 * Draws a small block of crosses around the snap point of every cell the snapper is touching, and
 * reports the screen rectangle those crosses cover. For each cell, both paint and getBounds snap
 * the mouse position minus the snapper's origin and space the markers by half the cell's grid step
 * plus a fixed margin. The two methods must keep the same arithmetic or the bounds will not match
 * the drawing.
 */
package app.overlay;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import app.geom.Distance;

class GridPainter implements Paintable {

  private static final double PADDING = 15.0;
  private static final double GAP = 15.0;

  private final Distance mouseCoordinates;
  private final MovingObjectsSnap grid;
  /**
   * Crosses run from -radius to +radius steps on each axis, so radius 1 gives a 3 by 3 block of
   * nine crosses per cell.
   */
  private int radius;
  private int armLength;
  private float strokeWidth;

  GridPainter(MovingObjectsSnap grid, Distance mouseCoordinates) {
    this.grid = grid;
    this.mouseCoordinates = mouseCoordinates;
    radius = 1;
    armLength = 3;
    strokeWidth = 2f;
  }

  public void paint(Graphics2D g2) {
    // The caller's stroke is saved and restored at the end, so later drawing on the same
    // Graphics2D keeps its own line width.
    Stroke originalStroke = g2.getStroke();
    Stroke newStroke = new BasicStroke(strokeWidth);

    g2.setStroke(newStroke);

    for (int i = 0; i < MovingObjectsSnap.getTouching(grid).size(); i++) {

      GridSnapper cell = (GridSnapper) MovingObjectsSnap.getTouching(grid).get(i);
      Distance location =
          cell.snapPoint(mouseCoordinates.x - MovingObjectsSnap.getOrigin(grid).x, mouseCoordinates.y - MovingObjectsSnap.getOrigin(grid).y);
      double markerCenterX = location.getX();
      double markerCenterY = location.getY();

      // With a grid step of 10 along x, dx is 10 / 2.0 + 15 = 20, so crosses sit at markerCenterX
      // - 20, markerCenterX and markerCenterX + 20.
      final double dx = cell.getGridStepX() / 2.0 + PADDING;
      final double dy = cell.getGridStepY() / 2.0 + GAP;

      // Draw a small cross at each grid point around the cell.
      for (int xIndex = -radius; xIndex <= radius; xIndex++) {
        final int x = (int) (markerCenterX + xIndex * dx);
        for (int yIndex = -radius; yIndex <= radius; yIndex++) {
          final int y = (int) (markerCenterY + yIndex * dy);
          g2.drawLine(x, y - armLength, x, y + armLength);
          g2.drawLine(x - armLength, y, x + armLength, y);
        }
      }
    }

    g2.setStroke(originalStroke);
  }

  /** {@inheritDoc} */
  @Override
  public Rectangle getBounds() {
    Rectangle retval = new Rectangle();

    for (int i = 0; i < MovingObjectsSnap.getTouching(grid).size(); i++) {
      GridSnapper cell = (GridSnapper) MovingObjectsSnap.getTouching(grid).get(i);

      Distance location =
          cell.snapPoint(mouseCoordinates.x - MovingObjectsSnap.getOrigin(grid).x, mouseCoordinates.y - MovingObjectsSnap.getOrigin(grid).y);
      // The box is built from the same dx and dy as paint, then widened by armLength on every
      // side by the offset and by grow.
      final double dx = cell.getGridStepX() / 2.0 + PADDING;
      final double dy = cell.getGridStepY() / 2.0 + GAP;
      int xMin = (int) (location.getX() - radius * dx);
      int yMin = (int) (location.getY() - radius * dy);
      // With dx 20, radius 1 and armLength 3, the box starts at xMin - 3 with width 46, and grow
      // then makes it start at xMin - 6 with width 52.
      int width = (int) (2 * radius * dx + 2 * armLength);
      int height = (int) (2 * radius * dy + 2 * armLength);
      Rectangle gridRectangle = new Rectangle(xMin - armLength, yMin - armLength, width, height);
      gridRectangle.grow(armLength, armLength);
      if (retval.getWidth() < 0) {
        retval = gridRectangle;
      } else {
        retval = retval.union(gridRectangle);
      }
    }

    return retval;
  }
}
