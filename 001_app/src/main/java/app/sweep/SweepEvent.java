/*
 * Builds the rectangle of a sweep event once, in the constructor, from an array of SweepInput
 * values. It also records the corner point, an optional second corner, an inside flag, a reversed
 * flag, the smallest x and a leftward flag. END and OVERLAP events use computeGeneral. CROSS
 * events use computeAligned, which falls back to computeGeneral when inputs 1 and 3 lie on
 * different sides. After construction, callers link the event to a partner and update its active,
 * finished, swapped and reversed flags.
 */
package app.sweep;

import java.util.List;

import app.geom.Bounds;
import app.geom.Distance;
import app.geom.Rect;
import app.geom.SweepHandler;
import app.geom.SweepInput;
import app.graph.Arc;

class SweepEvent implements SweepHandler {
   /**
    * Kind codes. Only the Rect-only constructor produces START_KIND; the other constructor accepts
    * END, CROSS and OVERLAP.
    */
   static final int    START_KIND   = 0;
   static final int    END_KIND     = 1;
   static final int    CROSS_KIND   = 2;
   static final int    OVERLAP_KIND = 3;

   /**
    * The kind and the result are fixed at construction; every other field may change later or
    * stays at its default.
    */
   private final int   kind;
   private final Rect  result;

   private Arc         arc;
   private SweepLine   sweepLine;
   private List        neighbors;

   /**
    * Stays null unless a compute method sets it: Rect-only events and aligned general events keep
    * null.
    */
   private Distance    extra;
   private boolean     inside;
   private SweepEvent  partner;
   /**
    * The left edge of the computed bounds, read through the static getMinX.
    */
   private double      minX;

   private boolean     swapped;
   private boolean     leftward;
   /**
    * A new event is active until setActive(false) is called.
    */
   private boolean     active = true;
   private boolean     reversed;
   private boolean     finished;

   // Event for an already known rectangle
   SweepEvent(Rect result) {
      this.kind = START_KIND;
      this.result = result;
   }

   /**
    * The inputs array must hold at least four entries, because indices 0 to 3 are read. The result
    * is computed here, so all inputs must be ready before construction.
    */
   SweepEvent(Arc arc, SweepLine sweepLine, SweepInput[] inputs, List neighbors, int kind) {
      this.kind = kind;
      this.arc = arc;
      this.sweepLine = sweepLine;
      this.neighbors = neighbors;

      switch (kind) {
      case END_KIND:
      case OVERLAP_KIND:
         this.result = this.computeGeneral(inputs);
         break;
      case CROSS_KIND:
         this.result = this.computeAligned(inputs);
         break;
      // Reached for START_KIND and for any unknown code, so a START event cannot be built from
      // inputs.
      default:
         throw new IllegalArgumentException("Unexpected sweep-line object type.");
      }
   }

   public Rect getResult() {
      return this.result;
   }

   /**
    * This variant never sets leftward, so a CROSS event reports isLeftward() as false unless it
    * falls back to computeGeneral.
    */
   private Rect computeAligned(SweepInput[] inputs) {
      SideKind topSide = SegmentMath.sideOf(inputs[1]);
      if (topSide != SegmentMath.sideOf(inputs[3])) {
         // inputs 1 and 3 lie on different sides
         return this.computeGeneral(inputs);
      } else {
         // The side of input 0 picks the corner. The side of input 1 then decides between an outer
         // corner (inside false) and an inner corner (inside true). LEFT and CENTER mark the event
         // reversed; RIGHT and every other side do not.
         SideKind side = SegmentMath.sideOf(inputs[0]);

         // corner point depends on the sides of input 0 and input 1
         Distance start;
         if (SideKind.LEFT == side) {
            if (SideKind.RIGHT == topSide) {
               start = new Distance(inputs[1].getFirstPoint().getX(), inputs[3].getFirstPoint().getY());
               this.inside = false;
            } else {
               start = inputs[3].getFirstPoint();
               this.inside = true;
            }
            this.reversed = true;
         } else if (SideKind.CENTER == side) {
            if (SideKind.RIGHT == topSide) {
               start = inputs[1].getFirstPoint();
               this.inside = false;
            } else {
               start = inputs[2].getFirstPoint();
               this.inside = true;
            }
            this.reversed = true;
         } else if (SideKind.RIGHT == side) {
            if (SideKind.CENTER == topSide) {
               start = inputs[1].getFirstPoint();
               this.inside = false;
            } else {
               start = inputs[2].getFirstPoint();
               this.inside = true;
            }
            this.reversed = false;
         } else {
            if (SideKind.CENTER == topSide) {
               start = new Distance(inputs[3].getFirstPoint().getX(), inputs[1].getFirstPoint().getY());
               this.inside = false;
            } else {
               start = inputs[3].getFirstPoint();
               this.inside = true;
            }
            this.reversed = false;
         }

         double position0;
         double position1;
         // A swapped side runs the bounds from the x of input 1 to the x of input 2; otherwise the
         // two ends are exchanged.
         if (side.isSwapped()) {
            position0 = SegmentMath.xOf(inputs[1]);
            position1 = SegmentMath.xOf(inputs[2]);
            // Unlike computeGeneral, this path always sets extra, mixing the x of one input with
            // the y of the other.
            this.extra = new Distance(inputs[1].getFirstPoint().getX(), inputs[3].getFirstPoint().getY());
         } else {
            position0 = SegmentMath.xOf(inputs[2]);
            position1 = SegmentMath.xOf(inputs[1]);
            this.extra = new Distance(inputs[3].getFirstPoint().getX(), inputs[1].getFirstPoint().getY());
         }

         // minX comes from input 1 in both branches, even when that x is the right end of the
         // bounds.
         this.minX = SegmentMath.xOf(inputs[1]);
         return new Rect(start, new Bounds(position0, position1));
      }
   }

   private Rect computeGeneral(SweepInput[] inputs) {
      // The x values of inputs 1 and 3 drive the choice. For example, bottomX 5 and topX 3 give
      // leftward true and aligned false, while equal values give aligned true and leftward false.
      double bottomX = SegmentMath.xOf(inputs[1]);
      double topX = SegmentMath.xOf(inputs[3]);
      boolean aligned = bottomX == topX;
      boolean leftward = bottomX > topX;
      SideKind side = SegmentMath.sideOf(inputs[0]);

      // corner point depends on the side of input 0, the direction of input 1 and the x order
      Distance start;
      if (SideKind.LEFT == side) {
         // For LEFT and CENTER, the test is whether input 1 runs toward increasing x; inside is
         // true only when it does not.
         if (inputs[1].getFirstPoint().getX() < inputs[1].getSecondPoint().getX()) {
            if (leftward) {
               start = inputs[3].getSecondPoint();
            } else {
               start = new Distance(inputs[1].getFirstPoint().getX(), inputs[3].getSecondPoint().getY());
            }
            this.inside = false;
         } else {
            start = inputs[3].getFirstPoint();
            this.inside = true;
         }
         this.reversed = true;
      } else if (SideKind.CENTER == side) {
         if (inputs[1].getFirstPoint().getX() < inputs[1].getSecondPoint().getX()) {
            if (leftward) {
               start = new Distance(inputs[3].getSecondPoint().getX(), inputs[1].getFirstPoint().getY());
            } else {
               start = inputs[1].getFirstPoint();
            }
            this.inside = false;
         } else {
            start = inputs[1].getSecondPoint();
            this.inside = true;
         }
         this.reversed = true;
      } else if (SideKind.RIGHT == side) {
         // For RIGHT and the remaining sides, the test is whether input 1 runs toward increasing y
         // instead of x.
         if (inputs[1].getSecondPoint().getY() > inputs[1].getFirstPoint().getY()) {
            if (leftward) {
               start = new Distance(inputs[1].getFirstPoint().getX(), inputs[3].getSecondPoint().getY());
            } else {
               start = inputs[1].getFirstPoint();
            }
            this.inside = false;
         } else {
            start = inputs[1].getSecondPoint();
            this.inside = true;
         }
         this.reversed = false;
      } else {
         if (inputs[1].getSecondPoint().getY() > inputs[1].getFirstPoint().getY()) {
            if (leftward) {
               start = inputs[3].getSecondPoint();
            } else {
               start = new Distance(inputs[3].getSecondPoint().getX(), inputs[1].getFirstPoint().getY());
            }
            this.inside = false;
         } else {
            start = inputs[3].getFirstPoint();
            this.inside = true;
         }
         this.reversed = false;
      }

      double position0;
      double position1;
      // The smaller of bottomX and topX forms one end of the bounds and the x of input 2 forms the
      // other. For example, with swapped, bottomX 5, topX 3 and input 2 at x 8, the bounds are (3,
      // 8) and minX is 3.
      if (side.isSwapped()) {
         position0 = Math.min(bottomX, topX);
         position1 = SegmentMath.xOf(inputs[2]);
         // When bottomX equals topX no second corner is recorded, so extra stays null.
         if (!aligned) {
            if (leftward) {
               this.extra = new Distance(inputs[3].getSecondPoint().getX(), inputs[1].getSecondPoint().getY());
            } else {
               this.extra = new Distance(inputs[1].getFirstPoint().getX(), inputs[3].getFirstPoint().getY());
            }
         }
         this.minX = position0;
      } else {
         position0 = SegmentMath.xOf(inputs[2]);
         position1 = Math.min(bottomX, topX);
         if (!aligned) {
            if (leftward) {
               this.extra = new Distance(inputs[1].getFirstPoint().getX(), inputs[3].getSecondPoint().getY());
            } else {
               this.extra = new Distance(inputs[3].getFirstPoint().getX(), inputs[1].getFirstPoint().getY());
            }
         }
         // Both branches store the smaller of bottomX and topX as minX.
         this.minX = position1;
      }

      // Only this path writes leftward; the local value shadows the field until this point.
      this.leftward = leftward;
      return new Rect(start, new Bounds(position0, position1));
   }

   /**
    * Returns the same object as getResult.
    */
   public Rect getBounds() {
      return this.result;
   }

   /**
    * The second corner of the rectangle when the corner is not aligned, or null.
    */
   public Distance getExtra() {
      return this.extra;
   }

   public boolean isInside() {
      return this.inside;
   }

   public boolean isLeftward() {
      return this.leftward;
   }

   public Arc getArc() {
      return this.arc;
   }

   public List getNeighbors() {
      return this.neighbors;
   }

   public SweepLine getSweepLine() {
      return this.sweepLine;
   }

   public SweepEvent getPartner() {
      return this.partner;
   }

   public void setPartner(SweepEvent partner) {
      this.partner = partner;
   }

   public boolean isActive() {
      return this.active;
   }

   public void setActive(boolean active) {
      this.active = active;
   }

   public boolean isFinished() {
      return this.finished;
   }

   public void setFinished(boolean finished) {
      this.finished = finished;
   }

   public boolean isSwapped() {
      return this.swapped;
   }

   public void setSwapped(boolean swapped) {
      this.swapped = swapped;
   }

   /**
    * Static accessors give package code access to kind, reversed and minX, which have no instance
    * getters.
    */
   static int getKind(SweepEvent event) {
      return event.kind;
   }

   static boolean isReversed(SweepEvent event) {
      return event.reversed;
   }

   /**
    * Overrides the reversed value chosen during construction.
    */
   static void setReversed(SweepEvent event, boolean reversed) {
      event.reversed = reversed;
   }

   static double getMinX(SweepEvent event) {
      return event.minX;
   }
}
