/*
 * Layout node built with a null first argument and a layer; it carries any value and always
 * reports kind 7.
 */
package layout.ports.placement;

class TaggedObjectNode extends AbstractLayoutNode {
  private Object value;

  TaggedObjectNode(Object value, Layer layer) {
    super(null, layer);
    this.value = value;
  }

  public Object getValue() {
    return value;
  }

  public byte getKind() {
    return 7;
  }

}
