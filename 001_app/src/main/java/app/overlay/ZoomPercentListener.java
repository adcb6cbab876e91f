/*
 * Shows a zoom value, reported in tenths of a percent, as the selected text of the controller's
 * zoom combo.
 */
package app.overlay;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class ZoomPercentListener implements PropertyChangeListener {
	private final PrintController controller;

	ZoomPercentListener(PrintController controller) {
		this.controller = controller;
	}

	public void propertyChange(PropertyChangeEvent e) {
		int value = ((Number) e.getNewValue()).intValue();

		// Example: 1255 gives "125.5%" and 50 gives "5.0%", with one decimal place taken from
		// value % 10.
		String s = String.valueOf(value / 10) + "." + String.valueOf(value % 10) + "%";
		PrintController.getZoomCombo(controller).setSelectedItem(s);
	}
}
