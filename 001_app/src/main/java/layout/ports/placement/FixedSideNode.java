/*
 * A layout node carrying a caller-chosen kind byte and a port side, where a null side is stored as
 * EdgeKind.NONE so getPortKind never returns null.
 */
package layout.ports.placement;

class FixedSideNode extends AbstractLayoutNode implements NodeView {
  final byte kind;
  final EdgeKind side;

  FixedSideNode(byte kind, LayoutPool g, Layer l, EdgeKind side) {
    super(g, l);
    this.kind = kind;
    this.side = side == null ? EdgeKind.NONE : side;
  }

  public EdgeKind getPortKind() {
    return side;
  }

  public byte getKind() {
    return kind;
  }
}
