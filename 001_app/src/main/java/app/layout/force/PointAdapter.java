/*
 * Exposes a GridCell as a ForceVector by forwarding each getter and setter to it; getExtent
 * returns the cell's height, the same value as getHeight.
 */
package app.layout.force;

import app.layout.graph.GridCell;

class PointAdapter implements ForceVector {
  private final GridCell delegate;

  PointAdapter(GridCell delegate) {
    this.delegate = delegate;
  }

  public double getWidth() {
    return delegate.getWidth();
  }

  public double getX() {
    return delegate.getX();
  }

  public double getY() {
    return delegate.getY();
  }

  public void setWidth(double width) {
    delegate.setWidth(width);
  }

  public double getHeight() {
    return delegate.getHeight();
  }

  public void setHeight(double height) {
    delegate.setHeight(height);
  }

  public double getExtent() {
    return delegate.getHeight();
  }

  public double getCenterY() {
    return delegate.getCenterY();
  }

}
