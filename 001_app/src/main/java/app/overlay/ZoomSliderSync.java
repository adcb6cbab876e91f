/*
 * Keeps a zoom slider in step with the "Zoom" property by mapping zoom to 100 × log10(zoom): zoom
 * 2 gives 30.1, which is set as 30. The updating flag is raised around the slider change, and the
 * update is skipped when the flag is already raised, so slider-driven zoom changes do not loop
 * back.
 */
package app.overlay;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JSlider;

class ZoomSliderSync implements PropertyChangeListener {

    public ZoomSliderSync(ZoomController controller, JSlider slider) {
        this.controller = controller;
        this.slider = slider;
    }

    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        boolean flag = ConnectionEnd.flag;
        if ("Zoom".equals(propertyChangeEvent.getPropertyName())) {
            double zp = Math.log(((Double) propertyChangeEvent.getNewValue()).doubleValue()) / Math.log(10) * 100;
            if (!ZoomController.isUpdating(controller)) {
                ZoomController.setUpdating(controller, true);
                // Values strictly between the limits are truncated toward zero. Anything at or
                // below the minimum, including -Infinity from a zoom of 0, becomes the minimum,
                // and anything else, including NaN, becomes the maximum.
                if (zp < slider.getMaximum()) {
                    if (zp > slider.getMinimum()) {
                        slider.setValue((int) zp);
                        if (!flag) {
                            ZoomController.setUpdating(controller, false);
                            return;
                        }
                    }
                    slider.setValue(slider.getMinimum());
                    if (!flag) {
                        ZoomController.setUpdating(controller, false);
                        return;
                    }
                }
                slider.setValue(slider.getMaximum());
                ZoomController.setUpdating(controller, false);
            }
        }
    }

    private final ZoomController controller;

    private final JSlider slider;
}
