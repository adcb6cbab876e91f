/*
 * Stacks the items of three buckets vertically with a gap of 3. The first bucket is centered on x
 * = 0 starting at y = 0. The third bucket forms a column left of a band of the given size and the
 * second bucket a column right of it, and both columns start below the last centered item. The
 * bounds take the horizontal spread plus insets and the taller column's height, then every
 * position is shifted to be relative to the bounds' corner.
 */
package layout.ports.placement;

import app.geom.Distance;
import app.geom.Rect;
import app.graph.PathIterator;
import app.layout2.SweepItem;
import java.util.Iterator;

class CenteredLayout extends AbstractLayout {
   public CenteredLayout(double size) {
      super(size);
   }

   void layout(NodeBuckets buckets) {
      boolean abort = Config2.X;
      double half = this.size * 0.5D;
      // The band keeps the bounds at least size wide: size 10 gives minX -5 and maxX 5.
      double minX = -half;
      double maxX = half;
      double leftY = 0.0D;
      PathIterator cursor = buckets.firstBucket().cursor();

      // the first bucket is stacked centered on top of both side columns
      double nextY;
      while(true) {
         if (!cursor.hasCurrent()) {
            nextY = leftY;
            break;
         }

         SweepItem item = (SweepItem)cursor.getCurrent();
         double x = 0.0D - item.getWidth() * 0.5D;
         Distance position = new Distance(x, leftY);
         minX = Math.min(minX, x);
         maxX = Math.max(maxX, x + item.getWidth());
         this.positions.set(item, position);
         nextY = leftY + (item.getHeight() + 3.0D);
         if (abort) {
            break;
         }

         leftY = nextY;
         cursor.next();
      }

      // leftY already equals nextY here, so both columns begin at the same y.
      double rightY = nextY;
      cursor = buckets.thirdBucket().cursor();

      while(true) {
         if (!cursor.hasCurrent()) {
            cursor = buckets.secondBucket().cursor();
            break;
         }

         SweepItem item = (SweepItem)cursor.getCurrent();
         // The item's right edge sits its extent plus half the size left of x = 0.
         double x = 0.0D - item.getWidth() - NodeLayout.itemExtent(item) - half;
         Distance position = new Distance(x, leftY);
         minX = Math.min(minX, x);
         this.positions.set(item, position);
         leftY += item.getHeight() + 3.0D;
         cursor.next();
         if (abort) {
            break;
         }
      }

      double height;
      while(true) {
         if (!cursor.hasCurrent()) {
            // Drops the trailing gap of 3: a column of heights 10 and 12 starting at 0 ends at 28,
            // giving 25 plus the bottom inset.
            height = Math.max(leftY, rightY) - 3.0D + NodeLayout.zeroInsets().bottom;
            break;
         }

         SweepItem item = (SweepItem)cursor.getCurrent();
         double x = 0.0D + NodeLayout.itemExtent(item) + half;
         Distance position = new Distance(x, rightY);
         maxX = Math.max(maxX, x + item.getWidth());
         this.positions.set(item, position);
         height = rightY + (item.getHeight() + 3.0D);
         if (abort) {
            break;
         }

         rightY = height;
         cursor.next();
      }

      this.bounds = new Rect(minX - NodeLayout.zeroInsets().left, -NodeLayout.zeroInsets().top, maxX - minX + NodeLayout.zeroInsets().left + NodeLayout.zeroInsets().right, height);
      // Here the extents are horizontal: how far the bounds reach left and right of x = 0.
      this.leftExtent = Math.abs(this.bounds.x());
      this.rightExtent = this.bounds.x() + this.bounds.width();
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
