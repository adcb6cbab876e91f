/*
 * Draws a horizontal snap guide at the origin's y, spanning the origin and the mouse x with 60
 * units of overhang each side, and marks the origin with a cross.
 */
package app.overlay;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;

import app.geom.Distance;

/**
 * Paints a line for snapping
 */
class GuideLinePainter implements Paintable
{

	private final Distance newMouseCoordinates;

	private final Index index;

	/**
	 * Constructor
	 */
	GuideLinePainter(Index index, Distance mc)
	{
		this.index = index;
		this.newMouseCoordinates = mc;
	}

	public void paint(Graphics2D g)
	{
		double minX = Math.min(index.getOrigin().x, newMouseCoordinates.x);
		double maxX = Math.max(index.getOrigin().x, newMouseCoordinates.x);

		g.draw(new Line2D.Double(minX - 60.0, index.getOrigin().y, maxX + 60,
				index.getOrigin().y));

		RangeGuide.drawCross(g, index.getOrigin().x, index.getOrigin().y);
	}

	public Rectangle getBounds()
	{
		double minX = Math.min(index.getOrigin().x, newMouseCoordinates.x);
		double maxX = Math.max(index.getOrigin().x, newMouseCoordinates.x);

		// Bounds start 10 left of the line and end at its right end, 20 above and below: origin x
		// 100 and mouse x 200 give a line from 40 to 260 and a rectangle at x 30, width 230.
		return new Rectangle((int) (minX - 60.0 - 10), (int) (index.getOrigin().y - 20),
				(int) (maxX - minX + 130.0), 40);
	}
}
