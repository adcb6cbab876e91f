/*
 * Adds a pull toward the node's parent once the node is farther than half the parent's size from
 * it, and returns result unchanged if there is no parent or the parent is settled. The pull grows
 * with the overshoot relative to half the parent size and is raised by the square root of radius
 * over size when the parent's radius is larger.
 */
package app.layout.force;

final class ParentSpringForce implements Force {

  @Override
  public Displacement applyForce(final LayoutNodeView agent, final LayoutContext context,
      final Displacement result) {
    final LayoutNodeView parent = agent.getParent();
    if (parent == null) {
      return result;
    }
    if (parent.isSettled()) {
      return result;
    }

    final ReadablePosition position = agent.getPosition();
    final ReadablePosition parentPosition = parent.getPosition();

    double diffX = parentPosition.getX()-position.getX();
    double diffY = parentPosition.getY()-position.getY();
    double diffZ = parentPosition.getZ()-position.getZ();

    final double distance = Math.sqrt(diffX*diffX+diffY*diffY+diffZ*diffZ);

    double deltaDistance = distance-parent.getSize()*0.5;

    // within half the parent's size: no pull
    if (deltaDistance < 0.001) {
      return result;
    }

    double refSize = parent.getSize()*0.5;
    int poweroo = 1;

    // avoid dividing by zero
    if (refSize == 0.0) {
      refSize = 0.001;
    }
    double Ees;
    switch (poweroo) {
    case 2:
      Ees = deltaDistance*deltaDistance/(refSize*refSize*distance);
      break;
    case 1:
      // Example: parent size 100 gives refSize 50, and distance 80 gives overshoot 30 and factor
      // 30/(50*80) = 0.0075, so the 80-long difference vector becomes 0.6 long.
      Ees = deltaDistance/(refSize*distance);
      break;
    default:
      Ees = MathUtil.power(deltaDistance/refSize, poweroo)/distance;
    }

    // scaling by the parent's radius and setting direction vector
    if (parent.getRadius() > parent.getSize()) {
      Ees *= Math.sqrt(parent.getRadius()/parent.getSize());
    }

    diffX *= Ees;
    diffY *= Ees;
    diffZ *= Ees;
    // Adds the pull to whatever result already holds.
    result.addVector(diffX, diffY, diffZ);
    return result;
  }

}
