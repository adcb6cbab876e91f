/*
 * Turns slider changes into a zoom factor and applies it through the owner's scaler.
 */
package app.overlay;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ZoomSliderListener implements ChangeListener {
    private final ZoomController owner;

    private ZoomSliderListener(ZoomController owner) {
        this.owner=owner;
    }

    public void stateChanged(ChangeEvent e) {
        // The owner's updating flag blocks re-entry, so change events fired while the scale is
        // being applied are ignored.
        if (!ZoomController.isUpdating(this.owner)) {
            ZoomController.setUpdating(this.owner, true);
            // The slider value is a base-10 exponent in hundredths: 100 gives 10, 0 gives 1 and
            // -100 gives 0.1.
            double zoom=Math.pow(10d, ((JSlider)e.getSource()).getValue()/100d);
            this.owner.scaler.setScale(zoom);
            this.owner.scaler.apply();
            ZoomController.setUpdating(this.owner, false);
        }
    }

    /**
     * Package constructor that takes an AccessMarker it does not use and only calls the private
     * constructor.
     */
    ZoomSliderListener(ZoomController owner, AccessMarker ignored) {
        this(owner);
    }
}
