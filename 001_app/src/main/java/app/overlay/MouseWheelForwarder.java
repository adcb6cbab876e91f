package app.overlay;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * Passes every wheel event unchanged to the owning Coordinate.
 */
class MouseWheelForwarder implements MouseWheelListener {
 private final Coordinate owner;

 MouseWheelForwarder(Coordinate owner) {
  this.owner = owner;
 }

 public void mouseWheelMoved(MouseWheelEvent e) {
  this.owner.mouseWheelMoved(e);
 }
}
