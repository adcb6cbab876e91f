package app.layout.tree;

import app.layout2.NodeLayout;

/**
 * The bounding box of a node box in a transformed coordinate system. The corner and the size of
 * the box are transformed and the extent is normalized, so that the deltas are not negative and
 * the location is the minimum corner.
 */
class DirectedExtent {

  private Matrix2D transform;
  private double deltaX;
  private double deltaY;
  private double minX;
  private double minY;
  private NodeLayout path;

  /**
   * Creates a new DirectedExtent for a box by transforming its two corners with
   * the given matrix and determining the bounding box of the result.
   */
  DirectedExtent(Matrix2D m, NodeLayout b) {
    this.transform = m;
    this.path = b;
    // deltaX and deltaY first hold the transformed size, and minX and minY the transformed corner.
    DoubleVector min = DoubleVector.of(b.getWidth(), b.getHeight());
    min = min.transform(m);
    deltaX = min.get(0);
    deltaY = min.get(1);
    min = DoubleVector.of(b.getX(), b.getY());
    min = min.transform(m);
    minX = min.get(0);
    minY = min.get(1);
    // A negative delta is folded into the minimum and negated, so both deltas end up non-negative.
    // For example, deltaX -3 and minX 10 become minX 7 and deltaX 3.
    if (deltaX < 0) {
      minX += deltaX;
      deltaX = -deltaX;
    }
    if (deltaY < 0) {
      minY += deltaY;
      deltaY = -deltaY;
    }
  }

  /**
   * Returns the transformation matrix, given in the c'tor.
   */
  Matrix2D getTransform() {
    return transform;
  }

  /**
   * Returns the {@link NodeLayout}, which has been transformed in the c'tor.
   */
  NodeLayout getPath() {
    return path;
  }

  /**
   * Returns the coordinate of the side, specified by the given direction vector
   * <em>d</em>.
   *
   * @throws IllegalArgumentException
   *           if the direction is none of the four sides
   */
  public double coordinateFor(DoubleVector dir) {
    // Only the four side vectors are accepted. TOP maps to the smaller y and BOTTOM to the larger
    // one.
    if (dir.equals(DoubleVector.TOP))
      return (getMinY());
    else if (dir.equals(DoubleVector.BOTTOM))
      return (getMinY() + getDeltaY());
    else if (dir.equals(DoubleVector.LEFT))
      return (getMinX());
    else if (dir.equals(DoubleVector.RIGHT))
      return (getMinX() + getDeltaX());
    throw new IllegalArgumentException("Invalid direction " + dir);
  }

  /**
   * @return the deltaY
   */
  public double getDeltaY() {
    return deltaY;
  }

  /**
   * @return the deltaX
   */
  public double getDeltaX() {
    return deltaX;
  }

  /**
   * @return the minimum x
   */
  public double getMinX() {
    return minX;
  }

  /**
   * @return the minimum y
   */
  public double getMinY() {
    return minY;
  }

  /**
   * The origin is the minimum corner, the same values as getMinX and getMinY.
   */
  public double getOriginX() { return minX; }
  public double getOriginY() { return minY; }

  public double getMaxX() { return minX + deltaX; }
  public double getMaxY() { return minY + deltaY; }
  /**
   * There is no vertical counterpart.
   */
  public double getCenterX() { return minX + (deltaX / 2); }

}
