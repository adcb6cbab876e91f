/*
 * Paints a delegate Drawable turned about a center point by the angle of a direction vector. The
 * center starts at the middle of the delegate's bounds. getCenter and getDirection return the live
 * vector fields, so changes to them take effect on the next paint or bounds query. When
 * normalizeAngle is set, the angle is folded into [-π/2, π/2].
 */
package app.overlay;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import app.config.MutableVector2;
import app.config.Vector2;
import app.config.Vectors;
import app.geom.Geometry;

/**
 * A wrapper around a <code>Drawable</code> that allows
 * drawing the delegate <code>Drawable</code> into an
 * arbitrary rotated coordinate system.
 */
final class RotatedPainter implements Drawable {

  private static final double HALF_PI = 0.5d * Math.PI;

  private final Drawable delegate;
  private MutableVector2 center;
  private MutableVector2 direction;
  private final boolean normalizeAngle;
  private final Rectangle boundsCache;

  RotatedPainter(final Drawable delegate, final boolean normalizeAngle) {
    this.delegate = delegate;
    this.normalizeAngle = normalizeAngle;
    final Rectangle r = delegate.getBounds();
    center = Vectors.of(r.getCenterX(), r.getCenterY());
    direction = Vectors.unit();
    this.boundsCache = new Rectangle(r);
  }

  /**
   * Rotates a box the size of the delegate, with width and height rounded up, centered on center,
   * and reports its enclosing bounds. The result goes into boundsCache, and the same Rectangle is
   * returned on every call, so it changes on later calls.
   */
  public Rectangle getBounds() {
    final Rectangle r = delegate.getBounds();
    final double w = Math.ceil(r.getWidth());
    final double h = Math.ceil(r.getHeight());
    final double cx = center.getX();
    final double cy = center.getY();
    final AffineTransform tx = new AffineTransform();
    tx.translate(cx, cy);
    tx.rotate(getRotationAngle());
    tx.translate(-cx, -cy);
    Geometry.transformBounds(cx-w*.5d, cy-h*.5d, w, h, tx, boundsCache);
    return boundsCache;
  }

  public void paint(final Graphics2D g) {
    paintRotated(g, false);
  }

  public void paintPrimary(final Graphics2D g) {
    paintRotated(g, true);
  }

  /**
   * Read right to left, the transform moves the middle of the delegate's bounds to the origin,
   * rotates it, then moves it to center. The old transform is restored afterwards.
   */
  private void paintRotated(final Graphics2D g, final boolean primaryGroup) {
    // collect old transformation matrix
    final AffineTransform old = g.getTransform();
    // compute necessary transformations
    final Rectangle b = delegate.getBounds();
    g.translate(center.getX(), center.getY());
    g.rotate(getRotationAngle());
    g.translate(-b.x - b.getWidth()*.5d, -b.y - b.getHeight()*.5d);
    if (primaryGroup) {
      delegate.paintPrimary(g);
    } else {
      delegate.paint(g);
    }
    g.setTransform(old);
  }

  Vector2 getCenter() {
    return center;
  }

  Vector2 getDirection() {
    return direction;
  }

  /**
   * Example: direction (-1, 0) gives atan2 = π, folded to 0, so the delegate is drawn unturned;
   * direction (0, -1) gives exactly -π/2 and is kept.
   */
  private double getRotationAngle() {
    double rotationAngle = Math.atan2(direction.getY(), direction.getX());
    if (!normalizeAngle) {
      return rotationAngle;
    }
    // keep the angle within [-HALF_PI, HALF_PI]
    if (rotationAngle < -HALF_PI) {
      rotationAngle += Math.PI;
    }
    if (rotationAngle > HALF_PI) {
      rotationAngle -= Math.PI;
    }
    return rotationAngle;
  }

}
