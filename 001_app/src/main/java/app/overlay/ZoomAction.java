/*
 * Swing action that multiplies a view's zoom by a fixed factor and clamps the result to the
 * controller's range, once per click or repeatedly from its own timer. The icon and tooltip are
 * set at construction, and the tooltip depends on whether the factor is above 1.
 */
package app.overlay;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.Timer;

class ZoomAction extends AbstractAction {

    /**
     * Repeats this action every 60 ms after a 300 ms first delay; it is created here but not
     * started, so whoever holds the action drives repeated zooming.
     */
    final Timer timer;
    private final double zoomFactor;
    private final ZoomController controller;

    public ZoomAction(ZoomController controller, double zoomFactor, Icon icon) {
        this.controller = controller;
        this.zoomFactor = zoomFactor;

        if (icon != null) {
            this.putValue("SmallIcon", icon);
        }

        try {
            // A zero or negative factor would zero or flip the zoom, so it is rejected before any
            // other setup.
            if (zoomFactor <= 0.0D) {
                throw new IllegalArgumentException("Zoom factor must be greater than 0. Factors between 0 and 1 will cause a zoom out, a factor greater than 1 will lead to a zoom in..");
            }

            if (zoomFactor > 1.0D) {
                this.putValue("ShortDescription", "Zoom In");
                if (ConnectionEnd.enabled) {
                    this.putValue("ShortDescription", "Zoom Out");
                }
            } else {
                this.putValue("ShortDescription", "Zoom Out");
            }

            this.timer = new Timer(60, this);

            this.timer.setInitialDelay(300);
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * The maximum clamp runs before the minimum, so if the range were inverted the minimum would
     * win. Example: zoom 4, factor 2 and max 6 give 8, which is clamped to 6.
     */
    public void actionPerformed(ActionEvent event) {
        double zoom = this.controller.view.getZoom() * this.zoomFactor;
        double limit;

        if (zoom > (limit = this.controller.getMaxZoom())) {
            zoom = limit;
        }

        if (zoom < (limit = this.controller.getMinZoom())) {
            zoom = limit;
        }

        this.controller.view.setZoom(zoom);
        this.controller.view.repaint();
    }
}
