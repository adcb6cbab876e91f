/*
 * Counts conflicts between pending routes reported by a sweep by raising the hops counter of both
 * routes in a pair. Two segments conflict when they intersect, and a segment and a box conflict
 * when the box meets the segment.
 */
package route.planner;

import app.geom.DoubleRect;
import app.geom.PairListener;
import app.geom.Rect;
import app.geom.SweepInput;
import app.partition.Flags;

class PairMerger implements PairListener
   {
   private final Flags tracker;
   private final Router router;

   PairMerger(Router router)
      {
      this.router = router;
      tracker = Flags.forGraph(Router.diagramOf(router));
      }

   public void accept(Object a, Object b)
      {
      boolean fast = LabelPlacerBase.fastPath;

      // The tracker is cleared on every pair.
      tracker.reset();
      PendingRoute pa = (PendingRoute) a;
      PendingRoute pb = (PendingRoute) b;
      if (pa.kind == PendingRoute.KIND_SEGMENT &&
          pb.kind == PendingRoute.KIND_SEGMENT)
         {
         // Two segments that do not intersect add nothing.
         if (!SweepInput.intersects((SweepInput) pa.payload, (SweepInput) pb.payload))
            return;

         pa.hops++;
         pb.hops++;
         if (!fast) return;
         }

      if (pa.kind == PendingRoute.KIND_SEGMENT || pb.kind == PendingRoute.KIND_SEGMENT)
         {
         SweepInput seg = (SweepInput) ((pa.kind == PendingRoute.KIND_SEGMENT) ? pa.payload : pb.payload);
         Rect box = (pa.kind == PendingRoute.KIND_SEGMENT) ? pb.resolve() : pa.resolve();
         if (!DoubleRect.intersects(box, seg, 0))
            return;

         pa.hops++;
         pb.hops++;
         if (!fast) return;
         }

      // Two non-segment routes conflict unless one was created with the other's payload as its
      // context.
      if (pa.context != pb.payload && pb.context != pa.payload)
         {
         pa.hops++;
         pb.hops++;
         }
      }
   }
