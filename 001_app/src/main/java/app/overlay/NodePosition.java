/*
 * Snapshots a node's x and y at construction so that restorePosition can move the node back;
 * resetPosition instead moves it to the origin and marks it fixed.
 */
package app.overlay;

import app.config.Undoable;

final class NodePosition implements Undoable, Restorable
{
 private final double x, y;
 private final ConnectionEnd node;
 private final PositionManager manager;

 NodePosition(PositionManager manager, ConnectionEnd node)
 {
  this.manager = manager;
  this.x = node.getX();
  this.y = node.getY();
  this.node = node;
 }

 public double getX() { return x; }

 public double getY() { return y; }

 public void resetPosition() { node.setLocation(0, 0); node.setFixed(true); }

 public void restorePosition() { node.setLocation(x, y); }
}
