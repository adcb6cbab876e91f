/*
 * Implements ValueMapper with constant answers. Every key, edge and value mapping ignores its
 * argument and returns a fixed EdgeKind; for example, toEdgeKey always yields ZERO and fromEdgeKey
 * always yields ONE.
 */
package layout.ports.placement;

import app.graph.Arc;

class FixedLabelProvider implements ValueMapper {
  private final Config2 owner;

  FixedLabelProvider(Config2 owner) {
    this.owner = owner;
  }

  public Object toNodeKey(Object key) {
    return EdgeKind.ZERO;
  }

  public Object fromNodeKey(Object key) {
    return EdgeKind.ONE;
  }

  public Object toEdgeKey(Arc a) {
    return EdgeKind.ZERO;
  }

  public Object fromEdgeKey(Arc a) {
    return EdgeKind.ONE;
  }

  public Object mapValue(Object value) {
    return EdgeKind.TWO;
  }

  public Object unmapValue(Object value) {
    return EdgeKind.FOUR;
  }

  public Object mapEdge(Object edgeValue) {
    return EdgeKind.SIX;
  }

  public Object unmapEdge(Object value) {
    return EdgeKind.FIVE;
  }
}
