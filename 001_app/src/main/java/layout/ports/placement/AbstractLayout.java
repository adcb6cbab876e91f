package layout.ports.placement;

import app.config.IntMaps;
import app.geom.Distance;
import app.geom.Rect;
import app.graph.NodeMap;
import app.layout2.SweepItem;

/**
 * Base for placing the items of NodeBuckets. layout sets the bounds, both extents and a position
 * for each item, and the getters return them.
 */
abstract class AbstractLayout {
   protected Rect bounds;
   protected NodeMap positions;
   protected double leftExtent;
   protected double rightExtent;
   protected double size;

   public AbstractLayout(double size) {
      this.positions = IntMaps.newIndexedMap();
      this.size = size;
   }

   public Rect getBounds() {
      return this.bounds;
   }

   public Distance getPosition(SweepItem item) {
      return (Distance)this.positions.get(item);
   }

   public double getLeftExtent() {
      return this.leftExtent;
   }

   public double getRightExtent() {
      return this.rightExtent;
   }

   /**
    * How far the bounds reach above the anchor (y = 0 before the positions were moved).
    */
   public double getTopExtent() {
      return Math.max(0.0D, -this.bounds.y());
   }

   /**
    * How far the bounds reach below the anchor.
    */
   public double getBottomExtent() {
      return Math.max(0.0D, this.bounds.y() + this.bounds.height());
   }

   /**
    * Implementations store positions relative to the bounds' origin.
    */
   abstract void layout(NodeBuckets buckets);
}
