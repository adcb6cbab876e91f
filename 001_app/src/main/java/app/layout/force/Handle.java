package app.layout.force;

/**
 * A node of the offset graph of ConstraintApplier: a fixed layout node (pinned, it keeps its
 * place) or the axis of a lane, which the solver moves.
 */
final class Handle {
   static final byte FIXED = 0;
   static final byte LANE = 1;

   private final LayoutNode node;
   private final byte kind;

   Handle( final ConstraintApplier owner, final LayoutNode node, final byte kind ) {
      this.node = node;
      this.kind = kind;
   }

   LayoutNode node() {
      return node;
   }

   boolean isPinned() {
      return kind == FIXED;
   }
}
