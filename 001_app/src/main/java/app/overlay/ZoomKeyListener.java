/*
 * Reacts only to key releases. Releasing the activation key while the controller is active toggles
 * it. Once the controller is inactive, the listener removes itself from the canvas and clears the
 * controller's reference to it.
 */
package app.overlay;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class ZoomKeyListener implements KeyListener {

    private final ZoomKeyController zoomKeyController;

    ZoomKeyListener(final ZoomKeyController zoomKeyController) {
        this.zoomKeyController = zoomKeyController;
    }

    public void keyTyped(final KeyEvent kEvent) {
    }

    public void keyPressed(final KeyEvent kEvent) {
    }

    public void keyReleased(final KeyEvent kEvent) {
        if (zoomKeyController.isActive()) {
            if (kEvent.getKeyCode() == ZoomKeyController.getActivationKey(zoomKeyController)) {
                zoomKeyController.toggle();
            }
        }
        if (!zoomKeyController.isActive()) {
            zoomKeyController.canvas.removeKeyListener(this);
            ZoomKeyController.setKeyListener(zoomKeyController, null);
        }
    }

}
