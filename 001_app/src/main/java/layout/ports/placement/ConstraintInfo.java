package layout.ports.placement;

import app.layout2.Router;
import app.layout2.Wrapper;

/**
 * Snapshot of a wrapper's settings (its port candidate) and depth (how many edge ends may use it, its index), taken
 * once at construction.
 */
final class ConstraintInfo implements Wrapper {
   private final Router settings;
   private final int depth;
   /**
    * Starts equal to the wrapped depth and may change; getIndex keeps returning the original
    * value.
    */
   int currentDepth;

   private ConstraintInfo(Wrapper source) {
      this.settings = source.getNode();
      this.currentDepth = source.getIndex();
      this.depth = source.getIndex();
   }

   public int getIndex() {
      return this.depth;
   }

   public Router getNode() {
      return this.settings;
   }

   ConstraintInfo(Wrapper source, BusLayoutHelper helper) {
      this(source);
   }

   static Router settingsOf(ConstraintInfo info) {
      return info.settings;
   }
}
