/*
 * Draws a small plus sign centred on a point as two lines, each reaching MARGIN to either side,
 * and reports integer bounds that cover it.
 */
package app.overlay;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;

class CrossMarker
    implements Paintable
{

    final double centerX;
    final double centerY;
	private static final int MARGIN = 3;

    CrossMarker(double x, double y)
    {
        centerX = x;
        centerY = y;
    }

    public void paint(Graphics2D graphics)
    {
        Line2D.Double line = new Line2D.Double(centerX - (double)MARGIN, centerY, centerX + (double)MARGIN, centerY);
        graphics.draw(line);
        line.setLine(centerX, centerY - (double)MARGIN, centerX, centerY + (double)MARGIN);
        graphics.draw(line);
    }

    /**
     * Bounds are rounded outward: centre (10.5, 4) gives left 7, right 14, top 1 and bottom 7, so
     * a rectangle 7 wide and 6 high.
     */
    public Rectangle getBounds()
    {
        int left = (int)Math.floor(centerX - (double) MARGIN);
        int right = (int)Math.ceil(centerX + (double) MARGIN);
        int top = (int)Math.floor(centerY - (double) MARGIN);
        int bottom = (int)Math.ceil(centerY + (double) MARGIN);
        return new Rectangle(left, top, right - left, bottom - top);
    }

}
