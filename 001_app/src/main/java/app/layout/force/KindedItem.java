/*
 * Pairs a layout node with a one-byte kind, KIND_NODE or KIND_EDGE, and a ConstraintApplier owner;
 * isNode tests for KIND_NODE.
 */
package app.layout.force;

class KindedItem {
  private final LayoutNode item;
  private final byte kind;

  private final ConstraintApplier owner;

  public static final byte KIND_NODE = 0;
  public static final byte KIND_EDGE = 1;

  KindedItem (ConstraintApplier owner, LayoutNode item, byte kind) {
    this.owner = owner;
    this.item = item;
    this.kind = kind;
  }

  /**
   * @return the item
   */
  public LayoutNode getItem() {
    return item;
  }
  /**
   * @return whether the kind is {@link #KIND_NODE}
   */
  public boolean isNode () {
    return kind == KIND_NODE;
  }

}
