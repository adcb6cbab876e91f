/*
 * Base for segments chained both ways through before and after. Subclasses locate their
 * coordinates through a transform, and the one-argument forms pass an identity transform.
 */
package app.overlay;

import java.awt.geom.AffineTransform;

abstract class AbstractSegment implements Segment
{
 AbstractSegment before, after;

 abstract int locate(double [] geometry, AffineTransform forward);
 abstract int locate(float [] geometry, AffineTransform forward);

 /** The untransformed coordinates, as SegmentIterator reads them. */
 int locate(double [] geometry) { return locate(geometry, IDENTITY); }

 int locate(float [] geometry) { return locate(geometry, IDENTITY); }

 /**
  * Shared by every instance and not changed in this class, so the one-argument locate calls see
  * the coordinates unmapped.
  */
 private static final AffineTransform IDENTITY = new AffineTransform();

 public Segment getBefore() { return before; }

 public Segment getAfter() { return after; }
}
