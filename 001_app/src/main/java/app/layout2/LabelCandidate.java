/*
 * Models one label candidate as a segment from p1 to p2 on an edge, with a width and a height, and
 * tests it for clearance against other segments and candidates. updateBounds sets the segment and
 * a box padded by the width and height, and clears the cached Rect that getBounds builds from that
 * box. Clearance is computed from both widths and, optionally, the larger height. It drives
 * fitsWithin, isClear and checkOverlap, and checkOverlap's StateFlags result records how a
 * conflict was found.
 */
package app.layout2;

import app.graph.Arc;
import app.geom.Distance;
import app.geom.Rect;

class LabelCandidate extends BoundaryShape {

  private final Arc edge;
  private double width, height;
  private double minX, minY, maxX, maxY;
  private Distance p1, p2;

  private Rect boundsCache;

  /**
   * @param edge Arc
   * @param width double
   * @param height double
   */
  LabelCandidate(final Arc edge, final double width, final double height) {
    // The three-argument constructor leaves p1, p2 and the box unset until updateBounds is called.
    this.edge = edge;
    this.width = width;
    this.height = height;
  }

  /**
   * @param edge Arc
   * @param p1 Distance
   * @param p2 Distance
   * @param width double
   * @param height double
   */
  LabelCandidate(Arc edge, Distance p1, Distance p2, double width,
                 double height) {
    this(edge, width, height);
    this.updateBounds(p1, p2, width, height);
  }

  /**
   * @param p1 Distance
   * @param p2 Distance
   * @param width double
   * @param height double
   */
  void updateBounds(final Distance p1, final Distance p2, final double width,
                    final double height) {
    this.p1 = p1;
    this.p2 = p2;
    // The padding is halved for a degenerate segment. Example: p1 (0,0), p2 (10,0), width 4 and
    // height 2 give a box from (-6,-6) to (16,6). With both points at (0,0), the box spans (-4,-4)
    // to (4,4).
    final double betweenNodes =
        (GeometryDistances.isZeroLength(p1, p2) || GeometryDistances.isSamePoint(p1, p2)) ?
        width * 0.5 : width;
    this.minX = Math.min(p1.x, p2.x) - betweenNodes - height;
    this.minY = Math.min(p1.y, p2.y) - betweenNodes - height;
    this.maxX = Math.max(p1.x, p2.x) + betweenNodes + height;
    this.maxY = Math.max(p1.y, p2.y) + betweenNodes + height;
    // Clearing the cache makes the next getBounds call rebuild the Rect from the new extremes.
    this.boundsCache = null;
  }

  public Arc getEdge() {
    return edge;
  }

  public Distance getSourcePoint() {
    return p1;
  }

  public Distance getTargetPoint() {
    return p2;
  }

  /**
   * @param edge Arc
   * @param labelWidth double
   * @param labelHeight double
   * @param shapeList FitChecker
   * @param flags StateFlags
   * @return boolean
   */
  public boolean fitsWithin(Arc edge, double labelWidth, double labelHeight,
                            FitChecker shapeList, StateFlags flags) {
    // Lenient clearance, which includes the height term, is used when no flags are given or the
    // flags are not marked visited.
    double width = computeClearance(labelWidth, labelHeight, flags == null || !StateFlags.getVisited(flags));
    return shapeList.fits(p1, p2, width);
  }

  boolean isClear(Arc edge, double labelWidth, double labelHeight, Distance p1, Distance p2, StateFlags flags) {
    double clearance = this.computeClearance(labelWidth, labelHeight, flags == null || !StateFlags.getVisited(flags));
    double d = GeometryDistances.segmentDistance(this.getSourcePoint().x, this.getSourcePoint().y, this.getTargetPoint().x, this.getTargetPoint().y, p1.x, p1.y, p2.x, p2.y);
    // Touching segments at distance 0 always return true, as does any distance below the
    // clearance.
    return d == 0.0 || d < clearance;
  }

  StateFlags checkOverlap(LabelCandidate otherCandidate, LabelCandidate[][] blockMatrix) {

    // Candidates on the same edge are never compared, so null is returned for them.
    if(otherCandidate.getEdge()!=this.getEdge()) {

      double distance = GeometryDistances.segmentDistance(this.getSourcePoint().x, this.getSourcePoint().y, this.getTargetPoint().x, this.getTargetPoint().y, otherCandidate.getSourcePoint().x, otherCandidate.getSourcePoint().y, otherCandidate.getTargetPoint().x, otherCandidate.getTargetPoint().y);

      // Segments closer than 0.001 are marked both changed and visited.
      if(distance < 0.001) {
        StateFlags flags = new StateFlags();
        StateFlags.setChanged(flags, true);
        StateFlags.setVisited(flags, true);
        return flags;
      } else {
        double clearance = this.computeClearance(otherCandidate.getWidth(), otherCandidate.getHeight(), true);
        // Otherwise, a distance below the lenient clearance (floored at 0.001) or a shared
        // anchored end marks the pair visited only; with no conflict, null is returned.
        if(distance < Math.max(0.001, clearance) || this.isAnchorOverlap(this, otherCandidate)) {
          StateFlags flags = new StateFlags();
          StateFlags.setVisited(flags, true);
          return flags;
        }
      }
    }

    return null;
  }

  private boolean isAnchorOverlap(LabelCandidate candidate1, LabelCandidate candidate2) {
    if(candidate1.getEdge() != null && candidate2.getEdge() != null) {
      final LayoutGraph layoutGraph = (LayoutGraph)candidate1.getEdge().getGraph();
      // Edges count here only when they share an end node. Both candidates must also have a
      // segment end within 0.001 of their own edge's absolute source or target point.
      if(candidate1.getEdge().getSource() == candidate2.getEdge().getSource() || candidate1.getEdge().getSource() == candidate2.getEdge().getTarget() || candidate1.getEdge().getTarget() == candidate2.getEdge().getSource() || candidate1.getEdge().getTarget() == candidate2.getEdge().getTarget()) {
        Distance sourceSrc = layoutGraph.getSourcePointAbs(candidate1.getEdge());
        Distance targetSrc = layoutGraph.getTargetPointAbs(candidate1.getEdge());
        Distance sourceTgt = layoutGraph.getSourcePointAbs(candidate2.getEdge());
        Distance targetTgt = layoutGraph.getTargetPointAbs(candidate2.getEdge());
        return (Distance.distance(sourceSrc, candidate1.p1) < 0.001 || Distance.distance(sourceSrc, candidate1.p2) < 0.001 || Distance.distance(targetSrc, candidate1.p1) < 0.001 || Distance.distance(targetSrc, candidate1.p2) < 0.001) && (Distance.distance(sourceTgt, candidate2.p1) < 0.001 || Distance.distance(sourceTgt, candidate2.p2) < 0.001 || Distance.distance(targetTgt, candidate2.p1) < 0.001 || Distance.distance(targetTgt, candidate2.p2) < 0.001);
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  double computeClearance(double labelWidth, double labelHeight, boolean lenient) {
    // The larger height minus 0.5 is added only when lenient, and is clamped at 0. Example: label
    // width 6, own width 10 and heights 4 and 2 give 3 + 5 + 3.5 = 11.5 when lenient and 8
    // otherwise.
    double fitYield = lenient ? Math.max(0.0, Math.max(this.height, labelHeight) - 0.5) : 0.0;
    return labelWidth * 0.5 + this.width * 0.5 + fitYield;
  }

  public Rect getBounds() {
    // Cached until updateBounds changes the bounds.
    if (boundsCache == null) {
      boundsCache = new Rect(getMinX(), getMinY(),
                             getMaxX() - getMinX(),
                             getMaxY() - getMinY());
    }
    return boundsCache;
  }

  public int getSideCount() {
    return 1;
  }

  /**
   * @return double
   */
  public double getWidth() {
    return width;
  }

  /**
   * @return double
   */
  public double getHeight() {
    return height;
  }

  /**
   * @return double
   */
  public double getMinX() {
    return minX;
  }

  /**
   * @return double
   */
  public double getMaxX() {
    return maxX;
  }

  /**
   * @return double
   */
  public double getMinY() {
    return minY;
  }

  /**
   * @return double
   */
  public double getMaxY() {
    return maxY;
  }

  static double widthOf(final LabelCandidate instance) {
    return instance.width;
  }

  static double heightOf(final LabelCandidate instance) {
    return instance.height;
  }
}
