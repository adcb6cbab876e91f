/*
 * Places the items of three buckets side by side along x with a gap of 3. The first bucket's items
 * are centered on y = 0, one side bucket sits below a band of the given size and the other sits
 * above it. isFlipped picks which of the second and third buckets goes below. Both side rows start
 * at the x where the first row ended. After the bounds and extents are set, every position is
 * shifted to be relative to the bounds' corner.
 */
package layout.ports.placement;

import app.geom.Distance;
import app.geom.Rect;
import app.graph.EdgeList;
import app.graph.PathIterator;
import app.layout2.SweepItem;
import java.util.Iterator;

class AlignedLayout extends AbstractLayout {
   private final boolean reversed;
   private final boolean mirrored;

   public AlignedLayout(double size, boolean reversed, boolean mirrored) {
      super(size);
      this.reversed = reversed;
      this.mirrored = mirrored;
   }

   private boolean isFlipped() {
      // True when exactly one flag is set, so reversed and mirrored together cancel out; when true
      // the third bucket goes below the band and the second above.
      return this.reversed != this.mirrored;
   }

   void layout(NodeBuckets buckets) {
      boolean abort = Config2.X;
      // The band keeps the bounds at least size tall: with size 10, minY starts at -5 and maxY at
      // 5.
      double half = this.size * 0.5D;
      double minY = -half;
      double maxY = half;
      double x = 0.0D;
      PathIterator cursor = buckets.firstBucket().cursor();

      EdgeList negativeSide;
      while(true) {
         if (!cursor.hasCurrent()) {
            negativeSide = this.isFlipped() ? buckets.secondBucket() : buckets.thirdBucket();
            break;
         }

         SweepItem item = (SweepItem)cursor.getCurrent();
         // Centers each item on y = 0; an item of height 4 goes at y = -2.
         double y = 0.0D - item.getHeight() * 0.5D;
         Distance position = new Distance(x, y);
         minY = Math.min(minY, y);
         maxY = Math.max(maxY, y + item.getHeight());
         this.positions.set(item, position);
         // Widths 20 and 30 give x positions 0 and 23, leaving x at 56.
         x += item.getWidth() + 3.0D;
         cursor.next();
         if (abort) {
            negativeSide = buckets.thirdBucket();
            break;
         }
      }

      EdgeList positiveSide = this.isFlipped() ? buckets.thirdBucket() : buckets.secondBucket();
      // The row above starts at the same x as the row below.
      double otherX = x;
      cursor = positiveSide.cursor();

      while(true) {
         if (!cursor.hasCurrent()) {
            cursor = negativeSide.cursor();
            break;
         }

         SweepItem item = (SweepItem)cursor.getCurrent();
         double y = 0.0D + NodeLayout.itemExtent(item) + half;
         Distance position = new Distance(x, y);
         maxY = Math.max(maxY, y + item.getHeight());
         this.positions.set(item, position);
         x += item.getWidth() + 3.0D;
         cursor.next();
         if (abort) {
            break;
         }
      }

      double width;
      while(true) {
         if (!cursor.hasCurrent()) {
            // Drops the trailing gap of 3 after the last item; the longer of the two side rows
            // sets the width.
            width = Math.max(x, otherX) - 3.0D + NodeLayout.zeroInsets().right;
            break;
         }

         SweepItem item = (SweepItem)cursor.getCurrent();
         // The item's bottom edge sits its extent plus half the size above y = 0.
         double y = 0.0D - item.getHeight() - NodeLayout.itemExtent(item) - half;
         Distance position = new Distance(otherX, y);
         minY = Math.min(minY, y);
         this.positions.set(item, position);
         width = otherX + (item.getWidth() + 3.0D);
         if (abort) {
            break;
         }

         otherX = width;
         cursor.next();
      }

      this.bounds = new Rect(-NodeLayout.zeroInsets().left, minY - NodeLayout.zeroInsets().top, width, maxY - minY + NodeLayout.zeroInsets().top + NodeLayout.zeroInsets().bottom);
      // Here the extents are vertical: how far the bounds, insets included, reach above and below
      // y = 0.
      this.leftExtent = Math.abs(this.bounds.y());
      this.rightExtent = this.bounds.y() + this.bounds.height();
      double offsetX = this.bounds.x();
      double offsetY = this.bounds.y();
      Iterator iterator = buckets.iterator();

      // move all positions so that they are relative to the bounds' origin
      while(iterator.hasNext()) {
         SweepItem item = (SweepItem)iterator.next();
         Distance old = (Distance)this.positions.get(item);
         Distance shifted = new Distance(old.x() - offsetX, old.y() - offsetY);
         this.positions.set(item, shifted);
         if (abort) {
            break;
         }
      }

   }
}
