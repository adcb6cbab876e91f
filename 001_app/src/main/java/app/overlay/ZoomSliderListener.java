package app.overlay;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Maps the slider value to a base 10 exponential zoom, where the value is 100 times the log. For
 * example, 100 gives 10 times, 0 gives 1 times and -100 gives 0.1 times.
 */
class ZoomSliderListener implements ChangeListener {
    private final ZoomControl owner;

    private ZoomSliderListener(ZoomControl owner) {
        this.owner=owner;
    }

    public void stateChanged(ChangeEvent e) {
        // The updating flag stops the scaler update from coming back through this listener and
        // updating again.
        if (!ZoomControl.isUpdating(this.owner)) {
            ZoomControl.setUpdating(this.owner, true);
            double zoom=Math.pow(10d, ((JSlider)e.getSource()).getValue()/100d);
            this.owner.scaler.setScale(zoom);
            this.owner.scaler.apply();
            ZoomControl.setUpdating(this.owner, false);
        }
    }

    ZoomSliderListener(ZoomControl owner, AccessMarker ignored) {
        this(owner);
    }
}
