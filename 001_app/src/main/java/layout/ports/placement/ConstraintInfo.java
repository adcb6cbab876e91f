package layout.ports.placement;

import app.layout2.Slot;
import app.layout2.Wrapper;

/**
 * Snapshot of a wrapper's settings and depth, taken once at construction.
 */
final class ConstraintInfo implements Wrapper {
   private final Slot settings;
   private final int depth;
   /**
    * Starts equal to the wrapped depth and may change; getDepth keeps returning the original
    * value.
    */
   int currentDepth;

   private ConstraintInfo(Wrapper source) {
      this.settings = source.getSettings();
      this.currentDepth = source.getDepth();
      this.depth = source.getDepth();
   }

   public int getDepth() {
      return this.depth;
   }

   public Slot getSettings() {
      return this.settings;
   }

   ConstraintInfo(Wrapper source, BusLayoutHelper helper) {
      this(source);
   }

   static Slot settingsOf(ConstraintInfo info) {
      return info.settings;
   }
}
