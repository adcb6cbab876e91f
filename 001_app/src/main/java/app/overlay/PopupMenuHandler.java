package app.overlay;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class PopupMenuHandler implements PopupMenuListener {

	private final GraphMouseHandler handler;

	PopupMenuHandler(GraphMouseHandler handler) {
		this.handler = handler;
	}

	public void popupMenuCanceled(PopupMenuEvent ev) {
		// ignore
	}

	/**
	 * Clears any pending action while the menu is showing.
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent ev) {
		GraphMouseHandler.setPending(handler, null);
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent ev) {
		JPopupMenu component = (JPopupMenu)ev.getSource();
		// Detaching here means this listener fires once per popup. The pending action runs later
		// via invokeLater, after the menu-closing event finishes.
		component.removePopupMenuListener(this);
		// Once the menu is closed, the input goes back to the parent mode, unless a button is still
		// held: then the release does that.
		GraphMouseHandler.setPending(handler, new Runnable() {
			public void run() {
				if (!GraphMouseHandler.isPressed(handler))
					handler.reactivateParent();
			}
		});
		SwingUtilities.invokeLater(GraphMouseHandler.getPending(handler));
	}

	static GraphMouseHandler getHandler(PopupMenuHandler listener) {
		return listener.handler;
	}
}
