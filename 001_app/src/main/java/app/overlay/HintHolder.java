/*
 * Immutable pair of an EditableValue and a ClipRegion, each returned unchanged by its getter.
 */
package app.overlay;

final class HintHolder {
   private final EditableValue node;
   private final ClipRegion info;

   public HintHolder(EditableValue node, ClipRegion info) {
      this.node = node;
      this.info = info;
   }

   public EditableValue getNode() {
      return this.node;
   }

   public ClipRegion getInfo() {
      return this.info;
   }
}
