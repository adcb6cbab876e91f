package app.overlay;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * Passes every wheel event unchanged to the owning ScrollController.
 */
class MouseWheelForwarder implements MouseWheelListener {
 private final ScrollController owner;

 MouseWheelForwarder(ScrollController owner) {
  this.owner = owner;
 }

 public void mouseWheelMoved(MouseWheelEvent e) {
  this.owner.mouseWheelMoved(e);
 }
}
