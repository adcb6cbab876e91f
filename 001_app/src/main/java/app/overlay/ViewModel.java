package app.overlay;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The zoom of a print preview, in tenths of a percent (1000 is 100%); listeners hear the
 * property "zoom".
 */
public class ViewModel {
	private final PropertyChangeSupport support = new PropertyChangeSupport(this);
	private int zoom = 1000;

	public int getZoom() {
		return zoom;
	}

	public void setZoom(int zoom) {
		if (zoom <= 0)
			return;
		int old = this.zoom;
		this.zoom = zoom;
		support.firePropertyChange("zoom", old, zoom);
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		support.addPropertyChangeListener(l);
	}
}
