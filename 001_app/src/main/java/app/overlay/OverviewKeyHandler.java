/*
 * Lets the arrow keys pan the overview and the keypad plus and minus keys zoom it, but only while
 * the client property Overview.AllowKeyboardNavigation is Boolean.TRUE. The codes are the standard
 * KeyEvent values: 37 to 40 are left, up, right and down, 107 is add and 109 is subtract.
 */
package app.overlay;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Point2D;

class OverviewKeyHandler implements KeyListener {
	private final OverviewComponent overview;

	OverviewKeyHandler(OverviewComponent component) {
		overview = component;
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
		// A missing property, or any value other than Boolean.TRUE, turns navigation off.
		boolean allowed = Boolean.TRUE.equals(overview.getClientProperty("Overview.AllowKeyboardNavigation"));
		if (!allowed) {
			return;
		}

		switch (e.getKeyCode()) {
		case 39:
			Point2D point = overview.view.getCenter();
			// Half the view size divided by zoom converts screen pixels to view units: an
			// 800-pixel-wide view at zoom 2 pans by 200.
			overview.animateTo(point.getX() + 0.5 * overview.view.getViewSize().getWidth()
									/ overview.view.getZoom(),
					point.getY(), 0.5);
			return;
		case 37:
			point = overview.view.getCenter();
			overview.animateTo(point.getX() - 0.5 * overview.view.getViewSize().getWidth()
									/ overview.view.getZoom(),
					point.getY(), 0.5);
			return;
		case 40:
			point = overview.view.getCenter();
			overview.animateTo(point.getX(),
					point.getY() + 0.5 * overview.view.getViewSize().getHeight()
									/ overview.view.getZoom(),
					0.5);
			return;
		case 38:
			point = overview.view.getCenter();
			overview.animateTo(point.getX(),
					point.getY() - (0.5 * overview.view.getViewSize().getHeight())
									/ overview.view.getZoom(),
					0.5);
			return;
		case 107:
			// Zoom is set directly, without animation, and needs refresh to repaint; each step
			// scales by 1.25, so one step in and one step out cancel.
			overview.view.setZoom(1.25 * overview.view.getZoom());
			overview.view.refresh();
			return;
		case 109:
			overview.view.setZoom(overview.view.getZoom() / 1.25);
			overview.view.refresh();
			return;
		}
	}
}
