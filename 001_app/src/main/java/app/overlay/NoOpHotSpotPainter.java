/*
 * A hot-spot painter that draws nothing for any connection end.
 */
package app.overlay;

import java.awt.Graphics2D;

class NoOpHotSpotPainter implements HotSpotPainter {
	public void paintHotSpots(ConnectionEnd end, Graphics2D g) {
	}
}
