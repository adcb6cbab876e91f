/*
 * Holds a mutable axis-parallel box as its minimum and maximum x and y. The box can be built from
 * a node layout's corner and size or from four edge values. It can then be shifted and grown to
 * cover other boxes or ranges.
 */
package app.graph.route2;

import app.layout2.NodeLayout;

/**
 * Axis-parallel bounds given by their minimum and maximum coordinates.
 */
class Bounds {
  private double minX;
  private double maxX;
  private double minY;
  private double maxY;

  Bounds(NodeLayout layout)
  {
    // The layout's x and y are taken as the minimum corner, so a layout at (10, 20) sized 30 by 40
    // spans x 10 to 40 and y 20 to 60.
    this(layout.getX(), layout.getX()
      + layout.getWidth(), layout.getY(), layout.getY()
      + layout.getHeight());
  }

  Bounds(double left, double right, double top, double bottom)
  {
    minX = left;
    maxX = right;
    minY = top;
    maxY = bottom;
  }

  double getMinX()
  {
    return minX;
  }

  double getMaxX()
  {
    return maxX;
  }

  double getMinY()
  {
    return minY;
  }

  double getMaxY()
  {
    return maxY;
  }

  double getCenterX()
  {
    return (minX + maxX) * .5;
  }

  double getCenterY()
  {
    return (minY + maxY) * .5;
  }

  public double getWidth()
  {
    return maxX - minX;
  }

  public double getHeight()
  {
    return maxY - minY;
  }

  void translate(double dx, double dy)
  {
    minX += dx;
    maxX += dx;
    minY += dy;
    maxY += dy;
  }

  void add(Bounds aBounds)
  {
    include(aBounds.getMinX(), aBounds.getMaxX(), aBounds.getMinY(), aBounds.getMaxY());
  }

  /**
   * Each side only moves outward, so including a range that already lies inside leaves the box
   * unchanged.
   */
  void include(double left, double right, double top, double bottom)
  {
    minX = Math.min(minX, left);
    maxX = Math.max(maxX, right);
    minY = Math.min(minY, top);
    maxY = Math.max(maxY, bottom);
  }
}
