/*
 * Keeps only the most recent event from any of its mouse and motion callbacks, overwriting the
 * previous one and doing nothing else.
 */
package app.overlay;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputListener;

/**
 * Records the last mouse event it received.
 */
final class LastMouseListener implements MouseInputListener {
    /**
     * Null until the first event arrives.
     */
    MouseEvent lastEvent;
    public void mouseClicked(MouseEvent e) { lastEvent = e; }
    public void mouseEntered(MouseEvent e) { lastEvent = e; }
    public void mouseExited(MouseEvent e) { lastEvent = e; }
    public void mousePressed(MouseEvent e) { lastEvent = e; }
    public void mouseReleased(MouseEvent e) { lastEvent = e; }
    public void mouseDragged(MouseEvent e) { lastEvent = e; }
    public void mouseMoved(MouseEvent e) { lastEvent = e; }
}
