/*
 * Exposes a linked chain of AbstractSegment objects as a Java2D PathIterator, walking from the
 * given segment through each before link until it reaches null.
 */
package app.overlay;

import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;

final class PathSegmentIterator implements PathIterator {
   private AbstractSegment segment;
   private final AffineTransform transform;
   private final int windingRule;

   PathSegmentIterator(AbstractSegment segment, AffineTransform transform, int windingRule) {
      this.segment = segment;
      this.transform = transform;
      this.windingRule = windingRule;
   }

   public int currentSegment(float[] coords) {
      // Each segment writes its own coordinates through locate, applying the transform, and its
      // int result is returned as the segment type.
      return this.segment.locate(coords, this.transform);
   }

   public int currentSegment(double[] coords) {
      return this.segment.locate(coords, this.transform);
   }

   public int getWindingRule() {
      return this.windingRule;
   }

   public boolean isDone() {
      return this.segment == null;
   }

   public void next() {
      this.segment = this.segment.before;
   }
}
