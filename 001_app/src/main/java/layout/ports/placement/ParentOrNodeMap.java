/*
 * A filter whose get returns null for keys flagged true in node2IsParentRoot, or when no original
 * attribute map was given. Otherwise it returns the value origNode2ParentDP holds for the key.
 */
package layout.ports.placement;

import app.config.AbstractFilter;
import app.graph.Attributes;
import app.graph.IntMap;

class ParentOrNodeMap extends AbstractFilter {
  private final IntMap node2IsParentRoot;
  private final Attributes origNode2ParentDP;
  private final Config2 owner;

  ParentOrNodeMap(Config2 owner, IntMap node2IsParentRoot, Attributes origNode2ParentDP) {
    this.owner = owner;
    this.node2IsParentRoot = node2IsParentRoot;
    this.origNode2ParentDP = origNode2ParentDP;
  }

  public Object get(Object key) {
    return node2IsParentRoot.getBool(key) || origNode2ParentDP == null ? null : origNode2ParentDP.get(key);
  }
}
