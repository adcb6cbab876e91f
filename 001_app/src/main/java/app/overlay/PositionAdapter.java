/*
 * Forwards single-axis position updates to owner, keeping the other coordinate from owner's
 * current point.
 */
package app.overlay;

final class PositionAdapter implements app.config.PositionListener {
  private final Coordinate owner;

  PositionAdapter(Coordinate owner) {
    this.owner = owner;
  }

  public void setX(double x) {
    owner.setLocation(x, owner.getPoint().getY());
  }

  public void setY(double y) {
    owner.setLocation(owner.getPoint().getX(), y);
  }
}
