/*
 * Zero-sized, unbuffered container with no layout manager; as a validate root it stops
 * revalidation from climbing past it.
 */
package app.overlay;

import javax.swing.JComponent;

class HiddenRootComponent extends JComponent {

    private final CaptureSession owner;

    HiddenRootComponent(CaptureSession owner) {
        this.owner = owner;

        setSize(0, 0);
        setLayout(null);
        setVisible(true);
        setDoubleBuffered(false);
    }

    public boolean isValidateRoot() {
        return true;
    }

}
