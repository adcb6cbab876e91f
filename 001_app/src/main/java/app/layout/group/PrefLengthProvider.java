/*
 * Answers preferred lengths from owner.primary when it exists and holds a non-null value for the
 * key, and from prefLengthMap otherwise. Both get and getDouble follow the same rule, and
 * owner.primary is read on every call.
 */
package app.layout.group;

import app.config.AbstractFilter;
import app.graph.CapacityMap;

class PrefLengthProvider extends AbstractFilter {
  
  private final GroupNodeMap owner;

  private final CapacityMap prefLengthMap;
  /**
   * creates a new PrefLengthProvider object.
   */
  PrefLengthProvider(GroupNodeMap owner, CapacityMap prefLengthMap) {
    this.owner = owner;
    this.prefLengthMap = prefLengthMap;
  }
  
  public double getDouble(Object context) {
    if (owner.primary != null && owner.primary.get(context) != null) {
      return owner.primary.getDouble(context);
    }
    return prefLengthMap.getDouble(context);
  }

  public Object get(Object context) {
    if (owner.primary != null && owner.primary.get(context) != null) {
      return owner.primary.get(context);
    }
    return prefLengthMap.get(context);
  }
}
