/*
 * Tracks the last two force vectors passed to update and the cosine of the angle between them.
 * Each update shifts current into previous and copies the new force into current. It then moves
 * the old cosine into previousCosAngle and computes a new one.
 */
package app.layout.force;

class ForceState {
  private Displacement current = new DefaultMutableVector ();
  private Displacement previous = new DefaultMutableVector ();

  private double cosAngle;
  private double previousCosAngle;

  /**
   * @return the last cosAngle
   */
  public double getLastCosAngle() {
    return previousCosAngle;
  }
  /**
   * @return the previous
   */
  public ReadablePosition getPrevious() {
    return previous;
  }

  public void update (final ReadablePosition force) {
    previous.setX(current.getX());
    previous.setY(current.getY());
    previous.setZ(current.getZ());

    current.setX(force.getX());
    current.setY(force.getY());
    current.setZ(force.getZ());

    computeCosAngle();
  }

  private void computeCosAngle () {
    previousCosAngle = cosAngle;

    final double r = current.length();
    final double l = previous.length();
    // A zero-length vector gives a cosine of 0 instead of a division by zero; otherwise (1,0,0)
    // followed by (-1,0,0) gives -1.
    if (r == 0.0 || l == 0) {
      cosAngle = 0.0;
    } else {
      cosAngle = (current.getX()*previous.getX()+current.getY()*previous.getY()+
                current.getZ()*previous.getZ()) / (r*l);
    }
  }
  /**
   * @return the current
   */
  public ReadablePosition getCurrent() {
    return current;
  }

  public double getCosAngle() {
    return cosAngle;
  }
  /**
   * @return the previous cosAngle
   */
  public double getPreviousCosAngle() {
    return previousCosAngle;
  }
}
